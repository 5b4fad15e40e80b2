/*
 * Watches a directory for file creation, deletion and finished writes, and turns these into
 * RecordListener start and finish calls. VideoRecorderManager creates the observer, sets its
 * listener and path, and starts watching before recording begins.
 */
package com.bradetro.caibian.manager;

import android.os.FileObserver;

/**
 * Watches the recording directory and reports videoPath, whichever file in it triggered the event.
 */
public class VideoFileObserver extends FileObserver {
    public String videoPath;

    public VideoFileObserver(String path) {
        super(path, CREATE | DELETE | CLOSE_WRITE);
    }

    private VideoRecorderManager.RecordListener recordListener;

    public void setRecordListener(VideoRecorderManager.RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public void onEvent(int event, String path) {
        // Runs on FileObserver's own thread, not the main thread. DELETE has no case here, and the
        // first CLOSE_WRITE stops watching, so later events are not seen.
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                if (recordListener != null)
                    recordListener.onFinish(videoPath);
                stopWatching();
                break;
            case FileObserver.CREATE:
                if (recordListener != null)
                    recordListener.onStart(videoPath);
                break;
        }
    }

    public void setPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
