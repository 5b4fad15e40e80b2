/*
 * A SurfaceView that plays one video file through a supplied MediaPlayer and reports playback
 * events to an optional VideoPlayController. Playback follows the surface lifecycle. Creating the
 * surface resets the player and prepares it asynchronously. Once prepared, the player seeks to any
 * saved position, notifies the controller and starts a thread that polls the position. A size
 * change pauses playback. Destroying the surface interrupts the polling thread and, if the player
 * is playing, saves the position and stops the player.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoPlaySurface extends SurfaceView {
    private MediaPlayer mMediaPlayer;
    public SurfaceHolder holder;
    public VideoInfo mVideoInfo;
    public  Rect rec;
    public  Paint mPaint;
    private Thread processThread;
    private int position;
    private VideoPlayController controller;

    public VideoPlayController getController() {
        return controller;
    }

    public void setController(VideoPlayController controller) {
        this.controller = controller;
    }

    public VideoPlaySurface(Context context) {
        super(context);
    }

    public VideoPlaySurface(Context context, MediaPlayer player, final VideoInfo videoInfo) {
        super(context);
        rec = new Rect(0, 0, 100, 100);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        this.mMediaPlayer = player;
        this.mVideoInfo = videoInfo;
        holder = this.getHolder();
        // The surface buffer is fixed to the video's own dimensions rather than the view size.
        holder.setFixedSize(videoInfo.getWidth(), videoInfo.getHeight());
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Every time the surface is created the player is set up from scratch, so a
                // surface that is destroyed and recreated prepares the video again.
                play();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (controller != null) {
                    // onChange is reported on every surface change, before any pause, whether or
                    // not the player was playing.
                    controller.onChange();
                }
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    if (controller != null) {
                        controller.onPause();
                    }
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (processThread != null) {
                    processThread.interrupt();
                }
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // The position is saved before stop so that the next onPrepared can seek back
                    // to it once the surface returns.
                    position = mMediaPlayer.getCurrentPosition();
                    mMediaPlayer.stop();
                }
            }
        });

    }

    private void play() {
        try {
            // The calls follow MediaPlayer's state order: reset returns the player to idle, which
            // setDataSource needs, and the listeners are set before prepareAsync so onPrepared is
            // not missed.
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setDataSource(mVideoInfo.getPath());
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (controller != null) {
                        controller.onFinished(player);
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The position saved when the surface was destroyed is used once here, when
                    // the player may seek, and then cleared to 0.
                    if (position >= 0 && mVideoInfo != null) {
                        player.seekTo(position);
                        position = 0;
                    }
                    if (controller != null) {
                        controller.onPrepared(player);
                    }
                    generateTime();
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls the playback position every 100 ms and reports changes to the controller.
    private void generateTime() {
        // The polling thread reads the player and calls controller.onProcess off the main thread,
        // so a controller that updates views must move that work to the UI thread itself.
        processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls until the surface is destroyed, which interrupts it.
                int last = 0;
                while (true) {
                    // Positions are only reported when they change, so a paused player produces no
                    // onProcess calls.
                    if (last != mMediaPlayer.getCurrentPosition()) {
                        last = mMediaPlayer.getCurrentPosition();
                        if (controller != null) {
                            controller.onProcess(last);
                        }
                    }
                    try {
                        // The 100 ms sleep caps updates at about ten per second, and an interrupt
                        // that arrives while sleeping ends the thread through the catch below.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        processThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rec, mPaint);
    }


    /**
     * Playback callbacks: onPrepared and onFinished come from player listeners, onChange and
     * onPause from surface size changes, and onProcess gets the current position in milliseconds
     * from the polling thread.
     */
    public interface VideoPlayController {
        public void onPrepared(MediaPlayer player);

        public void onFinished(MediaPlayer player);

        public void onProcess(long process);

        public void onChange();

        public void onPause();
    }
}
