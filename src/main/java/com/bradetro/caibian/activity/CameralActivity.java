/*
 * Takes a single photo with the preview camera from CameraPreviewActivity. The capture button is
 * disabled on its first tap, and the JPEG bytes are written to a timestamped file under
 * FileUtils.IMAGEPATH. On success the screen finishes with result 200 and "imagePath"; if the
 * write fails it shows a toast and finishes with no result set.
 */
package com.bradetro.caibian.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes one photo and returns 200 with its path under "imagePath".
 */
public class CameralActivity extends CameraPreviewActivity {

    /**
     * A successful photo comes back with result code 200 and the absolute path under "imagePath".
     */
    public static void startCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameralActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the camera cannot be opened, openCamera has already called finish, so the button is
        // never wired.
        if (!openCamera(R.layout.activity_cameral, "拍照")) {
            return;
        }
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before takePicture so a second tap cannot start another capture while
                // one is pending.
                v.setEnabled(false);
                // The third callback argument receives the JPEG data; the shutter and raw
                // callbacks are not used.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        save(data);
                    }
                });
            }
        });
    }

    private void save(byte[] data) {
        // The result of mkdirs is ignored; if the directory is still missing, opening the stream
        // fails and the IOException branch runs.
        File dir = new File(FileUtils.IMAGEPATH);
        dir.mkdirs();
        // The name carries a timestamp down to the second, in the form IMG_yyyyMMdd_HHmmss.jpg.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            UIUtils.showToast("保存照片失败");
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("imagePath", file.getAbsolutePath());
        setResult(200, intent);
        finish();
    }
}
