/*
 * Records camera video into FileUtils.VIDEO using one static MediaRecorder. start() unlocks the
 * camera and configures a 640x480, 30 fps MPEG-4 recording capped at 10 seconds. It names the file
 * with a timestamp and watches the folder with a VideoFileObserver, so the listener hears when the
 * file appears and when it is closed. stop() ends and frees the recorder. Calls must alternate
 * start then stop, because stop() uses the recorder and observer that start() left behind.
 */
package com.bradetro.caibian.manager;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoRecorderManager {
    private static MediaRecorder mRecorder;
    public static VideoFileObserver fileObserver;

    /**
     * camera.unlock hands the camera to MediaRecorder. The setters follow MediaRecorder's required
     * order: sources, then format, then encoders and size, then the output file, then prepare.
     */
    public static void start(Camera camera, SurfaceView surfaceView, VideoRecorderManager.RecordListener listener) throws IOException {
        if (mRecorder == null)
            mRecorder = new MediaRecorder();

        camera.unlock();
        mRecorder.setCamera(camera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
        mRecorder.setVideoSize(640, 480);
        mRecorder.setVideoFrameRate(30);
        // 3 * 1024 * 1024 = 3,145,728 bits per second.
        mRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
        // Adds 90-degree rotation metadata so that players show the video upright.
        mRecorder.setOrientationHint(90);
        //录制最大时长
        mRecorder.setMaxDuration(10000);
        mRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

        String filePath = FileUtils.VIDEO;
        File path = new File(filePath);
        if (!path.exists())
            path.mkdirs();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name follows "VIDEO_" + yyyyMMdd_HHmmss + ".mp4". Two starts within the same second
        // produce the same name.
        filePath = path.getAbsolutePath() + File.separator + "VIDEO_" + dateFormat.format(new Date())+".mp4";

        // Watching starts before prepare() so that the CREATE event for the new file is not
        // missed.
        fileObserver = new VideoFileObserver(FileUtils.VIDEO);
        fileObserver.setRecordListener(listener);
        fileObserver.setPath(filePath);
        fileObserver.startWatching();
        mRecorder.setOutputFile(filePath);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            fileObserver.stopWatching();
            camera.lock();
            throw e;
        }
    }

    public static void stop() {
        // Valid only after start(). The recorder is released and cleared so the next start()
        // builds a new one, also when stop() throws on a recording with no data yet.
        try {
            mRecorder.stop();
        } finally {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            fileObserver.stopWatching();
        }
    }

    public interface RecordListener {
        void onStart(String videoPath);

        void onFinish(String videoPath);
    }

}
