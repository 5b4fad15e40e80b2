package com.bradetro.caibian.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

import java.io.IOException;

/**
 * The camera preview the capture screens share: opens the camera on the layout's SurfaceView
 * "surface" and releases it when the screen goes.
 */
public abstract class CameraPreviewActivity extends BaseActivity implements SurfaceHolder.Callback {
    protected Camera camera;
    protected SurfaceView surface;

    /**
     * Shows the layout and opens the camera; false (and the screen closes) when it can't be opened.
     */
    protected boolean openCamera(int layout, String title) {
        setContentView(layout);
        setTitle(title);
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            UIUtils.showToast("无法打开相机");
            finish();
            return false;
        }
        camera.setDisplayOrientation(90);
        surface = findViewById(R.id.surface);
        surface.getHolder().addCallback(this);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            UIUtils.showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
