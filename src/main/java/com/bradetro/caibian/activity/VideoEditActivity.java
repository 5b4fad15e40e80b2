/*
 * Lets the user trim and crop a local video and hands the result path back to the caller. Once the
 * metadata is read into a VideoInfo, initView uses it to size a playback surface, lay a crop frame
 * over it, and set up the thumbnail strip and the start and end wheels. Thumbnails are extracted
 * once per file into a folder named by the file's MD5, and that folder is reused on later opens.
 * The title action runs edit(). It turns the wheel positions and the crop rectangle into one
 * EpVideo clip-and-crop job, and on success returns result code 200 with the new path.
 */
package com.bradetro.caibian.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.Medias.HorirantalItemDecoration;
import com.bradetro.caibian.activity.Medias.VideoFrameAdapter;
import com.bradetro.caibian.activity.Medias.VideoInfo;
import com.bradetro.caibian.activity.Medias.VideoPlaySurface;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.manager.FFmpegUtils;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UIUtils;
import com.bradetro.caibian.myview.WheelView;
import com.bradetro.caibian.myview.crop.CropView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class VideoEditActivity extends BaseActivity<String> {

    /**
     * Shares the paths list with the strip, so filling paths and calling notifyDataSetChanged is
     * what makes thumbnails appear.
     */
    public VideoFrameAdapter adapter;
    public RecyclerView rec;
    /**
     * edit() reads their current positions as the clip start and end.
     */
    public WheelView startTime,endTime;
    public FrameLayout contain ;
    //视频播放-----------------------------------------------------------------------------------------
    public SurfaceHolder holder ;
    public VideoPlaySurface surf;
     private  MediaPlayer mediaPlayer;
    /**
     * Null until getInfo's posted read finishes, and set back to null if that read throws;
     * initView and everything it sets up depend on it being filled.
     */
    public VideoInfo videoInfo;
    public ArrayList<String> paths;
    private int prosition;
    Handler mHandler = new Handler();
    /**
     * False until the window's first focus change; edit() shows its progress dialog only once this
     * is true.
     */
    private boolean isShowWindow = false;

    public String timeStr ;
    public int windowWidth ;
    public File tempFile ;
    public ImageView play;
    public TextView process ;
    public Thread processThread ;
    public CropView cropView ;
    /**
     * Created anew on each edit() call that passes the length check; onDestroy dismisses it if it
     * is still showing.
     */
    public ProgressDialog progressDialog ;

    /**
     * Any focus change, gained or lost, sets the flag, and nothing clears it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isShowWindow = true ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // mData is the source video path. The metadata read is posted to the container, so it runs
        // after the container's first layout, and initView, which sizes the surface from it,
        // follows it.
        getInfo(mData);
        setTitle("视频编辑", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
    }
    /**
     * Runs on the UI thread once videoInfo is set. The play toggle stays disabled until the
     * surface reports the player prepared.
     */
    private void initView(){
        play = findViewById(R.id.play);
        play.setImageResource(R.drawable.play);
        play.setEnabled(false);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next tap will do: pause while playing, play while
                // paused.
                if (!mediaPlayer.isPlaying()){
                    play.setImageResource(R.drawable.pause);
                    mediaPlayer.start();
                }else{
                    play.setImageResource(R.drawable.play);
                    mediaPlayer.pause();
                }
            }
        });
        process = findViewById(R.id.process);
        process.setText(generateTimeString(0) + "/" + generateTimeString(videoInfo.getLength()));
        windowWidth = UIUtils.getWidth(mActivity) ;
        contain = findViewById(R.id.contain);
        mediaPlayer =new MediaPlayer();
        // The same player is handed to the surface, and the callbacks below mirror its state in
        // the play button and the time label.
        surf = new VideoPlaySurface(mActivity, mediaPlayer, videoInfo);
        surf.setController(new VideoPlaySurface.VideoPlayController() {
            @Override
            public void onChange() {

            }
            @Override
            public void onPause() {
                play.setImageResource(R.drawable.play);
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player is prepared, and that is also when the
                // play button first becomes usable.
                mp.start();
                play.setEnabled(true);
                play.setImageResource(R.drawable.pause);
            }

            @Override
            public void onFinished(MediaPlayer mp) {
                play.setImageResource(R.drawable.play);
            }

            @Override
            public void onProcess(final long process) {
                // called on the surface's polling thread; views change on the UI thread only
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditActivity.this.process.setText(generateTimeString(process)+"/"+generateTimeString(videoInfo.getLength()));
                    }
                });
            }
        });
        contain.addView(surf);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surf.getLayoutParams();
        // Landscape (width at least height) fills the container width less 20 and keeps the
        // video's aspect less 10. A 1080-wide container and a 1920x1080 video give 1060 by 597.
        if (videoInfo.isIsland()) {
            lp.width = contain.getWidth() - 20;
            lp.height = (int) (contain.getMeasuredWidth()*1.0 * videoInfo.getHeight() / videoInfo.getWidth()) - 10;
        }else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp.height = metrics.widthPixels * 4/3 - 10;
            lp.width = (int) (contain.getMeasuredHeight() * 1.0 * videoInfo.getWidth() / videoInfo.getHeight()) -10;
        }
        lp.gravity = Gravity.CENTER;

        surf.setLayoutParams(lp);
        // Added after the surface, so it lies on top of it in the frame; edit() reads its
        // rectangle as fractions of the video.
        cropView = new CropView(mActivity);
        cropView.setTargetView(surf);
        contain.addView(cropView);
        loadBottom();
    }
    /**
     * Formats milliseconds as MM:SS, with an hours prefix only from one hour up. For example,
     * 3725000 ms is 3725 s, so it becomes 1:02:05, while 65000 ms gives 01:05.
     */
    private String generateTimeString( long timeMs) {
        long totalSeconds = timeMs / 1000;
        long secondsPerMinute = 60;
        long minutes = totalSeconds / secondsPerMinute;
        long minutesPerHour = 60;
        long hours = minutes / minutesPerHour;

        StringBuilder stringBuilder = new StringBuilder();
        if (hours > 0) {
            stringBuilder.append(hours + ":");
        }
        // Holds the minutes within the hour here, padded to two digits, and the variable is then
        // reused for the seconds.
        long seconds = minutes % minutesPerHour;
        if (seconds >= 10)
            stringBuilder.append(seconds + ":");
        else
            stringBuilder.append("0" + seconds + ":");

        seconds = totalSeconds % secondsPerMinute;
        if (seconds >= 10)
            stringBuilder.append(seconds);
        else
            stringBuilder.append("0" + seconds);
        return stringBuilder.toString();
    }
    /**
     * Builds the horizontal thumbnail strip over the shared paths list and fills it, then gives
     * both wheels the video length.
     */
    private void loadBottom() {
        rec = findViewById(R.id.rec);
        rec.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,false));
        rec.addItemDecoration(new HorirantalItemDecoration(mActivity));
        paths = new ArrayList<>();
        adapter = new VideoFrameAdapter(paths, mActivity);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int postion) {
                // Any tap resumes playback and jumps to thumbnail n at n * pickRate seconds. With
                // pickRate 3, item 4 seeks to 12000 ms.
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                play.setImageResource(R.drawable.pause);
                mediaPlayer.start();
                mediaPlayer.seekTo(postion * 1000 * videoInfo.getPickRate());

            }
        });
        rec.setAdapter(adapter);
        // Videos longer than five minutes (300000 ms) get no thumbnails; only a warning is logged.
        if (videoInfo.getLength() > 5 * 60 * 1000) {
            Log.w("6666", "视频过长");
        }else {
            loadFrames();
        }

        startTime = findViewById(R.id.startTime);
        startTime.setName("开始时间");
        // Both wheels span the full length, and edit() later subtracts the start position from the
        // end position.
        startTime.setTime(videoInfo.getLength(),false);
        endTime = findViewById(R.id.endTime);
        endTime.setName("结束时间");
        endTime.setTime(videoInfo.getLength(),true);


    }

    /**
     * Looks up the folder named by the source file's MD5, so the same content is extracted only
     * once. If the folder already exists, it is read as the cache and no extraction runs.
     */
    private void loadFrames() {
        String path = videoInfo.getPath();
        String outPath = FileUtils.VIDEO + File.separator + FileUtils.getFileMD5(new File(path));
        File f = new File(outPath);
        if (!f.exists()) {
            f.mkdirs();
            FFmpegUtils.generateImages(path, outPath, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    paths.clear();
                    File[] files = f.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        paths.add(files[i].getAbsolutePath());
                    }
                    // List.sort needs API 24; on older versions the listFiles order is kept as it
                    // is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Sorts by length and then by text, so a name ending in 10 comes after one
                        // ending in 9 instead of between 1 and 2.
                        paths.sort(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                //指定排序的规则
                                if (o1.length() == o2.length()) {
                                    return o1.compareTo(o2);
                                }
                                return o1.length() - o2.length();
                            }
                        });
                    }
                    // Posted because the adapter must be notified on the UI thread, whatever
                    // thread the extractor calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // The empty folder would otherwise be taken for cached frames at the next open.
                    f.delete();
                    UIUtils.showToast("获取预览图失败！");
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }else {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorted as after extraction: by length first, then text.
                paths.sort(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.length() == o2.length() ? o1.compareTo(o2) : o1.length() - o2.length();
                    }
                });
            }
            // This branch runs inside initView on the UI thread, so the adapter is notified
            // directly.
            adapter.notifyDataSetChanged();
        }
    }

    private void getInfo(final String path) {
        findViewById(R.id.contain).post(new Runnable() {
            @Override
            public void run() {
                // A file the retriever cannot read, or one without these keys, leaves videoInfo
                // null, which the failure branch below reports.
                try {
                    videoInfo = new VideoInfo();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoInfo.setDegree(Double.parseDouble(rotation));

                    // A rotation of 90 or 270 swaps the stored width and height, so they describe
                    // the picture as displayed. A 1920x1080 file at 90 degrees is stored as 1080
                    // wide and 1920 high.
                    if (videoInfo.getDegree()  % 180 == 0){
                        videoInfo.setHeight(Integer.parseInt(height));
                        videoInfo.setWidth(Integer.parseInt(width));
                    }else {
                        videoInfo.setHeight(Integer.parseInt(width));
                        videoInfo.setWidth(Integer.parseInt(height));
                    }
                    // Square videos count as landscape.
                    if (videoInfo.getWidth() >= videoInfo.getHeight()){
                        videoInfo.setIsland(true);
                    }else {
                        videoInfo.setIsland(false);
                    }
                    videoInfo.setPath(path);
                    videoInfo.setLength(duration);
                    // One more than the whole minutes of the length: 59000 ms gives 1, and 150000
                    // ms gives 3.
                    videoInfo.setPickRate((int) (videoInfo.getLength() / 60000) + 1);
                } catch (RuntimeException e) {
                    videoInfo = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoInfo != null) {
                            initView();
                        }else {
                            UIUtils.showToast("获取文件信息失败");
                            finish();
                        }
                    }
                });
            }
        });
    }
    /**
     * Needs initView to have run, since it reads the wheels, the player and the crop view.
     */
    private void edit() {

        int start = startTime.getCurPos();
        int end = endTime.getCurPos();
        int time = end - start;
        // The span must be more than 3: end 8 with start 5 gives 3 and is refused, while end 9
        // with start 5 passes.
        if ( time <= 3){
            UIUtils.showToast("视频最短要求3秒以上");
            return;
        }
        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("视频剪切中请稍等...");
        // The dialog is built either way but shown only after the window has had focus; the later
        // dismiss calls work in both cases.
        if (isShowWindow)  progressDialog.show();
        // The crop rectangle is taken as fractions of the frame and scaled to the video's
        // displayed size. On 1920x1080, left 0.25, top 0, right 0.75 and bottom 1 give a 960x1080
        // crop at (480, 0).
        RectF rectF = cropView.getCroppedImage();
        float left = videoInfo.getWidth() *  rectF.left ;
        float top = videoInfo.getHeight() * rectF.top;
        float width = videoInfo.getWidth() *( rectF.right - rectF.left) ;
        float height = videoInfo.getHeight() * (rectF.bottom - rectF.top);
        // A crop with no area is refused before any file is touched.
        if (width * height <= 0){
            progressDialog.dismiss();
            UIUtils.showToast("剪切出错");
            return;
        }
        File file = new File(videoInfo.getPath());
        // The output goes to the video folder as cut_ plus the source name, and any earlier result
        // with that name is deleted first.
        final String out = FileUtils.VIDEO + File.separator + "cut_"+ file.getName();
        final File f = new File(out);
        if (f.exists() ){
            f.delete();
        }
        EpVideo epVideo = new EpVideo(videoInfo.getPath());
        // Clips from start for time, then crops to the scaled rectangle; both run in the single
        // exec below.
        epVideo.clip(start,time);
        epVideo.crop(width,height,left,top);
        EpEditor.OutputOption opt = new EpEditor.OutputOption(f.getAbsolutePath());
        opt.frameRate = 30;
        opt.bitRate = 10;
        EpEditor.exec(epVideo, opt, new OnEditorListener() {
            @Override
            public void onSuccess()   {
                // The toast, the dialog and the result are handled on the UI thread, whatever
                // thread the editor reports on.
                VideoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast("视频编辑成功");
                        progressDialog.dismiss();
                        videoInfo.setPath(out);
                        // After the dismiss just above, the dialog is no longer showing. The
                        // caller therefore receives result code 200 with the new path under
                        // "path", and the screen closes.
                        if (! progressDialog.isShowing()){
                            Intent intent =  new Intent() ;
                            intent.putExtra("path",videoInfo.getPath());
                            setResult(200,intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                VideoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast("视频编辑失败");
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                Log.d("6666",progress+"");
                // Scaled to the dialog's default 0–100 range, so 0.42 becomes 42.
                progressDialog.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it does not outlive its window.
        if (progressDialog != null){
            if (progressDialog.isShowing())
            progressDialog.dismiss();
        }
    }



}
