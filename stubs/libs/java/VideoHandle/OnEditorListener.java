// Stand-in for EpMedia's FFmpeg editor: copies instead of transcoding; only the members this app calls.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
