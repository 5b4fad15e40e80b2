/*
 * Records a video while the user holds the round CircleProgressView button, using the camera
 * opened by CameraPreviewActivity. onStart starts VideoRecorderManager with that camera and
 * surface. onStop returns the recorded path with result 200 and closes the screen. onCancel
 * deletes the file and shows a "too short" toast. The recording flag ties these together: stop and
 * cancel do nothing unless a start succeeded, and onDestroy stops a recording that is still
 * running.
 */
package com.bradetro.caibian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.CircleProgressView;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.manager.VideoRecorderManager;

import java.io.File;
import java.io.IOException;

/**
 * Records while the round button is held and returns 200 with the file under "path". Holds
 * shorter than 3 seconds are thrown away.
 */
public class CameraVideoActivity extends CameraPreviewActivity {
    /**
     * True only between a successful VideoRecorderManager.start and the next stopRecord.
     */
    private boolean recording;

    /**
     * The caller receives the result with this request code; a successful recording comes back
     * with result code 200, not RESULT_OK.
     */
    public static void startRecord(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraVideoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the camera cannot be opened, openCamera has already called finish, so the rest of
        // setup is skipped.
        if (!openCamera(R.layout.activity_camera_video, "录像")) {
            return;
        }
        CircleProgressView record = findViewById(R.id.record);
        record.setRecordInterface(new CircleProgressView.RecordInterface() {
            @Override
            public void onStart() {
                try {
                    VideoRecorderManager.start(camera, surface, null);
                    // Set only after start returns without throwing, so a failed start leaves stop
                    // and cancel as no-ops.
                    recording = true;
                } catch (IOException | RuntimeException e) {
                    UIUtils.showToast("无法录像");
                }
            }

            @Override
            public void onStop() {
                if (!recording) return;
                Intent intent = new Intent();
                intent.putExtra("path", stopRecord());
                setResult(200, intent);
                finish();
            }

            @Override
            public void onCancel() {
                if (!recording) return;
                // The file path comes from stopRecord, and the short clip is removed from disk.
                new File(stopRecord()).delete();
                UIUtils.showToast("录制时间太短");
            }
        });
    }

    // stops the recorder, takes the camera back and returns the recorded file
    private String stopRecord() {
        // Cleared first so that onDestroy cannot stop the recorder a second time.
        recording = false;
        try {
            VideoRecorderManager.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data and throws
        }
        // Relocks the camera after recording so that CameraPreviewActivity can release it.
        camera.lock();
        return VideoRecorderManager.fileObserver.videoPath;
    }

    @Override
    protected void onDestroy() {
        // Must run before super.onDestroy, which releases the camera and sets it to null;
        // stopRecord calls camera.lock.
        if (recording) stopRecord();
        super.onDestroy();
    }
}
