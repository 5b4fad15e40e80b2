/*
 * Shows the image file at path mData in a crop view, decoded at full size with BitmapFactory; an
 * empty path leaves the view blank.
 */
package com.bradetro.caibian.activity.Medias;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.BaseActivity;
import com.bradetro.caibian.myview.crop.CropImageView;

public class ImageCropActivity extends BaseActivity<String> {

    public CropImageView crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        crop = findViewById(R.id.crop);
        if (!TextUtils.isEmpty(mData)) {
            Bitmap bitmap = BitmapFactory.decodeFile(mData);
            crop.setImageBitmap(bitmap);
        }
    }

}
