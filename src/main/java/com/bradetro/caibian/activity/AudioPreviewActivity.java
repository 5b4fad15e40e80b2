/*
 * Streams one audio file through a MediaPlayer and toggles play and pause with a single button.
 * The button is disabled and reads loading until onPrepared fires. Playback then starts on its own
 * and the prepared flag lets clicks through. When playback completes, the label goes back to play.
 * The player is released in onDestroy.
 */
package com.bradetro.caibian.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

/**
 * Plays the remote audio file named by the "path" extra, with a play/pause button.
 */
public class AudioPreviewActivity extends BaseActivity {

    private MediaPlayer player;
    private Button play;
    /**
     * Set only in onPrepared. Until then clicks are ignored, because start and pause are not valid
     * on an unprepared MediaPlayer.
     */
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        setTitle("音频播放");
        String path = getIntent().getStringExtra("path");
        TextView name = findViewById(R.id.audio_name);
        play = findViewById(R.id.audio_play);
        // Shows the text after the last '/'; for "a/b/c.mp3" that is "c.mp3". A path with no '/'
        // gives lastIndexOf -1, so the whole path is shown.
        name.setText(path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
        play.setEnabled(false);
        play.setText("加载中…");

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                play.setEnabled(true);
                // Playback starts as soon as preparation finishes, without waiting for a tap.
                mp.start();
                play.setText("暂停");
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setText("播放");
            }
        });
        // If setDataSource or prepareAsync throws, onPrepared never fires, so the button stays
        // disabled with the failure text.
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            UIUtils.showToast("音频播放失败");
            play.setText("播放失败");
        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                // Pressing the button after playback completes takes the start branch, which plays
                // again from the point the player reached.
                if (player.isPlaying()) {
                    player.pause();
                    play.setText("播放");
                } else {
                    player.start();
                    play.setText("暂停");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releasing frees the native player; the field is then nulled so a second onDestroy
            // pass does not release it twice.
            player.release();
            player = null;
        }
    }
}
