package com.rentelin.living.ui;

import android.content.pm.ActivityInfo;
import android.widget.MediaController;

import com.rentelin.living.R;

/**
 * Plays a recorded live ("videoPath" = video URL), in landscape when "isLandscape" says so.
 */
public class VodActivity extends LiveActivity {

    @Override
    void initData() {
        super.initData();
        if (getIntent().getBooleanExtra("isLandscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    void initView() {
        super.initView();
        initTop(R.mipmap.left_white, "直播回放", -1);
        video.setMediaController(new MediaController(this));
    }
}
