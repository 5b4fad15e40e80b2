/*
 * Plays the stream URL from the "videoPath" extra in a VideoView and shows loading, playing or
 * failed in a status line, together with the URL. LivingBaseActivity calls initData first to read
 * the extra, then initView, which sets up and starts playback. onDestroy stops playback.
 */
package com.rentelin.living.ui;

import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentelin.living.R;

/**
 * Plays a live stream ("videoPath" = pull URL).
 */
public class LiveActivity extends LivingBaseActivity {
    private String videoPath;
    /**
     * Protected so that VodActivity can attach a media controller after this class has started
     * playback.
     */
    protected VideoView video;
    private TextView state;

    @Override
    void initData() {
        super.initData();
        videoPath = getIntent().getStringExtra("videoPath");
    }

    @Override
    void initView() {
        super.initView();
        setContentView(R.layout.activity_live);
        initTop(R.mipmap.left_white, "直播", -1);
        state = findViewById(R.id.state);
        video = findViewById(R.id.video);
        state.setText("加载中 " + videoPath);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state.setText("播放中 " + videoPath);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state.setText("播放失败 " + videoPath);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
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
