// Stand-in for EpMedia's FFmpeg editor: copies instead of transcoding; only the members this app calls.
package VideoHandle;

public class EpVideo {
    final String path;
    // stay positive unless clip/crop set them
    float clipDuration = 1;
    float cropWidth = 1;
    float cropHeight = 1;

    public EpVideo(String path) {
        this.path = path;
    }

    public EpVideo clip(float start, float duration) {
        clipDuration = duration;
        return this;
    }

    public EpVideo crop(float width, float height, float x, float y) {
        cropWidth = width;
        cropHeight = height;
        return this;
    }
}
