/*
 * Full-screen viewer that uses Glide to load the activity's mData, inherited from BaseActivity
 * typed with File, into a PhotoView that can be zoomed and panned. The back image finishes the
 * activity.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.caibian.R;
import com.bumptech.glide.Glide;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends BaseActivity<File> {
    PhotoView photoView;
    ImageView left_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
    }

    private void initView() {
        photoView = findViewById(R.id.photo_view);
        left_back = findViewById(R.id.left_back);
        Glide.with(mActivity)
                .load(mData)
                .into(photoView);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
