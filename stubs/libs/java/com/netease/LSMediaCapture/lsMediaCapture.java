// Stand-in for the NetEase live capture SDK (lsMediaCapture): only the members this app calls.
package com.netease.LSMediaCapture;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the back camera on a SurfaceView; "streaming" sends nothing anywhere.
 */
public class lsMediaCapture {

    public enum VideoQuality {
        HIGH
    }

    private Camera camera;

    /** The camera opens once the view's surface exists and closes with it. */
    public void startVideoPreview(SurfaceView view) {
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }
        });
    }

    /** True when there is a push URL; nothing connects. */
    public boolean startLiveStreaming(String pushUrl) {
        return !TextUtils.isEmpty(pushUrl);
    }

    public void stopLiveStreaming() {
    }

    public void destroy() {
        stopLiveStreaming();
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            Log.w("lsMediaCapture", "camera: " + e);
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
