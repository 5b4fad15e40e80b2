/*
 * Shows one image, given as a string under the "path" extra, with a progress view over it until
 * Glide has the image ready.
 */
package com.bradetro.caibian.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.caibian.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImagePreviewActivity extends AppCompatActivity {
    public ImageView img;
    public View pro;
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        img = findViewById(R.id.img);
        pro = findViewById(R.id.pro);

        path = getIntent().getStringExtra("path");
        // Both listener methods return false, so Glide still does its default handling and sets
        // the drawable into img itself.
        Glide.with(this).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                pro.setVisibility(View.GONE);
                return false;
            }
        }).into(img);
    }
}
