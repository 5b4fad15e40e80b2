package com.rentelin.living.ui;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentelin.living.R;

/**
 * Plays a live replay ("videoPath"); "isLandscape" turns the screen for wide videos.
 */
public class VodActivity extends LivingBaseActivity {
    private String videoPath;
    private VideoView video;
    private TextView state;

    @Override
    void initData() {
        super.initData();
        videoPath = getIntent().getStringExtra("videoPath");
        if (getIntent().getBooleanExtra("isLandscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    void initView() {
        super.initView();
        setContentView(R.layout.activity_vod);
        initTop(R.mipmap.left_white, "直播回放", -1);
        state = (TextView) findViewById(R.id.state);
        video = (VideoView) findViewById(R.id.video);
        state.setText("加载中 " + videoPath);
        video.setMediaController(new MediaController(this));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state.setText(videoPath);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state.setText("播放失败 " + videoPath);
                return true;
            }
        });
        video.setVideoPath(videoPath);
        video.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video.stopPlayback();
    }
}
