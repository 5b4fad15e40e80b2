/*
 * Plays the video given in the "path" extra in a VideoView. Meanwhile a background task pulls its
 * first frame as a cover image, which stays until playback starts. At the same time, DownloadUtil
 * is asked to save the same path into the camera folder on external storage, and its callbacks
 * only log or toast. onPause releases the player, onStop clears the field, and onResume looks the
 * view up again and reopens it.
 */
package com.bradetro.caibian.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.DownloadUtil;
import com.bradetro.caibian.manager.UIUtils;

import java.util.HashMap;

public class VideoPreviewActivity extends BaseActivity {


    public VideoView video;
    public String path;
    public PreviewTask previewTask;
    public ImageView pre;
    public FrameLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        path = getIntent().getStringExtra("path");
        String saveDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        Log.d("6666",saveDir+path);
        DownloadUtil.get().download(mActivity, path, saveDir, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Log.d("6666","onDownloadSuccess");
                // called on the download thread
                UIUtils.showToast("下载完成");
            }

            @Override
            public void onDownloading(int progress) {
                Log.d("6666",progress+"");

            }

            @Override
            public void onDownloadFailed() {
                Log.d("6666","onDownloadFailed");
            }
        });
        pre = findViewById(R.id.pre);
        video = findViewById(R.id.video);
        video.setVideoURI(Uri.parse(path));
        video.requestFocus();
        previewTask = new PreviewTask();
        // The cover frame is fetched off the UI thread, and onPostExecute sets it.
        previewTask.execute(path);


        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the player is ready, playback starts and the cover is hidden.
                mp.start();
                pre.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the video again after onPause released its player and onStop dropped the field;
        // the first time, before the surface exists, the view opens it itself once it is there.
        video = findViewById(R.id.video);
        video.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video != null){
            video.pause();
            // stopPlayback releases the player; onResume opens the video again.
            video.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        video = null;
    }

    class PreviewTask extends AsyncTask<String,Integer,Bitmap>{
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap videoThumbnail = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Paths containing http go through the overload that takes a header map, as the
                // retriever does for network sources; others are opened as files. The field is
                // used here, which holds the same value passed to execute.
                if (path.contains("http")) {
                    retriever.setDataSource(path, new HashMap());
                } else {
                    retriever.setDataSource(path);
                }
                // Takes the frame at time 0. If anything throws, the result stays null, and
                // onPostExecute then sets a null image on the cover.
                videoThumbnail = retriever.getFrameAtTime(0);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return videoThumbnail;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pre != null)
            pre.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            pre.setImageBitmap(bitmap);
        }
    }
}
