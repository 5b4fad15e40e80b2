/*
 * Lets the user crop the image at path mData. On the title-bar button it saves the crop as a new
 * file and returns that file's path to the caller. FileSelectActivity starts it with CROP_IMAGE
 * and reads the "path" extra under result code 200.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.toolsfinal.BitmapUtils;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.BaseActivity;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.myview.crop.CropImageView;

import java.io.File;

public class ImageScropActivity extends BaseActivity<String> {

    public CropImageView crop;

    public static final int CROP_IMAGE=6001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scrop);
        setTitle("", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null crop leaves the screen open, and the tap does nothing.
                Bitmap croppedImage = crop.getCroppedImage();
                if(croppedImage!=null){
                    File file = new File(mData);
                    String md5 = FileUtils.getFileMD5(file);
                    // The name is the source file's MD5 followed by its name, so cropping the same
                    // source again writes to the same path and replaces the earlier crop.
                    String path = FileUtils.IMAGEPATH+File.separator+md5+file.getName();
                    File save = new File(path);
                    // An existing file is deleted before saving; otherwise the folder is created
                    // in case it does not exist yet.
                    if(save.exists()){
                        save.delete();
                    }else{
                        save.getParentFile().mkdirs();
                    }
                    BitmapUtils.saveBitmap(croppedImage, save);
                    Intent data = new Intent();
                    data.putExtra("path", path);
                    setResult(200, data);
                    finish();
                }
            }
        });
        crop = findViewById(R.id.crop);
        if (!TextUtils.isEmpty(mData)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mData);
            crop.setImageBitmap(bitmap);
        }
    }
}
