// Stand-in for GalleryFinal: only the members this app calls.
package cn.finalteam.galleryfinal;

import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * The app never calls GalleryFinal.init, and the library refuses to open its camera or picker
 * without it, so both open methods report failure on the main thread.
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        notInitialised(requestCode, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        notInitialised(requestCode, callback);
    }

    private static void notInitialised(final int requestCode, final OnHanlderResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onHanlderFailure(requestCode, "GalleryFinal not initialised"));
    }
}
