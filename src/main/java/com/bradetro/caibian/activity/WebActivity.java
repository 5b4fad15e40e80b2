/*
 * Shows the single image named by the "url" extra in a zoomable view, loaded with Glide. A
 * missing, empty or JSON-like url closes the screen before any load starts. The progress bar stays
 * until Glide reports the image ready, and then the image view is shown; a failed load only shows
 * a toast.
 */
package com.bradetro.caibian.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.JsonUtils;
import com.bradetro.caibian.myview.ZoomImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class WebActivity extends BaseActivity {


    private ZoomImageView mImageView ;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mImageView = findViewById(R.id.imageView);
        progress = findViewById(R.id.progress);
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        Log.d("TAG","url : " + url);
        if (url == null || url.length() == 0 || JsonUtils.isJson(url)){
            finish();
            return;
        }


        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(mActivity, "无法加载资源", Toast.LENGTH_SHORT).show();
                // Returning false leaves Glide to finish the request as usual, so the target still
                // receives the outcome.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.d("TAG","Glide --- onResourceReady");
                progress.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(mImageView);
    }




}
