/*
 * Lets the user pick images, videos or office documents from device storage and returns the chosen
 * paths to the calling activity. A caller starts it through startSingle or startMuti. onCreate
 * reads the "max" and "withCapture" extras, initView builds a grid or a list, and loadData fills
 * fileBeans on a background thread or from a cached list. In single mode a tap finishes at once
 * (document, video), opens the cropper (image) or opens the camera (capture tile), and
 * onActivityResult relays the path those screens return. In multi mode, taps on the select box
 * fill selectFiles and the title-bar button returns all their paths. Every result uses result code
 * 200 and the launching Intent, so that Intent's original extras travel back too.
 */
package com.bradetro.caibian.activity.Medias;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.BaseActivity;
import com.bradetro.caibian.activity.CameraVideoActivity;
import com.bradetro.caibian.activity.CameralActivity;
import com.bradetro.caibian.adapter.ItemClickListener;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mData is the requested Type; it picks both the layout (grid for media, list for documents) and
 * which loader runs.
 */
public class FileSelectActivity extends BaseActivity<FileSelectActivity.Type> {

    public RecyclerView mRec;

    public FileAdapter adapter;

    /**
     * Backing list of the adapter, cleared and refilled only on the UI thread; when the capture
     * tile is present it sits at index 0 and shifts every file down by one position.
     */
    public ArrayList<FileBean> fileBeans;

    /**
     * Chosen items in the order they were tapped; the confirm button returns their paths in that
     * order.
     */
    private ArrayList<FileBean> selectFiles;

    /**
     * Selection limit read from the "max" extra; 1 means single mode, and anything above 1 turns
     * on multi mode in onCreate.
     */
    public int max = 9;

    /**
     * Whether a capture tile leads the list; onCreate forces it off in multi mode.
     */
    public boolean withCapture;
    /**
     * Request codes under which the caller receives this picker's result; both arrive with result
     * code 200.
     */
    public static final int REQEST_FILE_SINGLE = 8000;
    public static final int REQEST_FILE_MUTI = 8001;
    /**
     * Request codes for the camera and the video recorder started from the capture tile, matched
     * in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 9000;
    public static final int REQUEST_VIDEO = 9001;

    private static final int MAX = 9;//默认最大可选中数

    /**
     * NONE marks the capture tile rather than a real file.
     */
    public enum Type implements Serializable {
        IMAGE, VIDEO, TEXT, NONE;
    }

    /**
     * Passed to the adapter so it knows whether to offer selection boxes.
     */
    private boolean mutiAble = false;

    /**
     * Opens the picker with a limit of 1, so onCreate takes the single-tap path and the chosen
     * path comes back as a String in the "data" extra.
     */
    public static void startSingle(Activity context, Type requestType, boolean withCapture) {
        Intent intent = new Intent(context, FileSelectActivity.class);
        intent.putExtra("data", requestType);
        intent.putExtra("max", 1);
        intent.putExtra("withCapture", withCapture);
        context.startActivityForResult(intent, REQEST_FILE_SINGLE);
    }

    /**
     * Opens the picker for up to max items, and a max above 9 only shows a toast and starts
     * nothing. A max of 1 or less is still accepted, but onCreate then runs single mode, so the
     * result arrives under REQEST_FILE_MUTI with one "data" string instead of a "datas" list.
     */
    public static void startMuti(Activity context, Type requestType, int max, boolean withCapture) {
        Intent intent = new Intent(context, FileSelectActivity.class);
        intent.putExtra("data", requestType);
        if (max > MAX) {
            Toast.makeText(context, "超过最大限制", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("max", max);
        intent.putExtra("withCapture", withCapture);
        context.startActivityForResult(intent, REQEST_FILE_MUTI);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        // A missing extra falls back to single mode.
        max = getIntent().getIntExtra("max", 1);
        withCapture = getIntent().getBooleanExtra("withCapture", false);
        // In multi mode there is no capture tile and taps only toggle selection, so the title-bar
        // button is the only way to return a result.
        if (max > 1) {
            withCapture = false;
            mutiAble = true;
            TextView right = findViewById(R.id.right);
            right.setVisibility(View.VISIBLE);
            right.setText("确定");
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected the button still finishes and returns an empty "datas"
                    // list.
                    ArrayList<String> strings = new ArrayList<String>();
                    for (int i = 0; i < selectFiles.size(); i++) {
                        FileBean fileBean = selectFiles.get(i);
                        strings.add(fileBean.getPath());
                    }
                    // Reusing the launching Intent means the result also carries its "data", "max"
                    // and "withCapture" extras alongside "datas" and "type".
                    Intent intent = getIntent();
                    intent.putExtra("datas", strings);
                    intent.putExtra("type", mData);
                    setResult(200, intent);
                    finish();
                }
            });
        } else {
            mutiAble = false;
        }
        setTitle("文件选择");
        initView();
    }

    private void initView() {
        mRec = findViewById(R.id.rec);
        fileBeans = new ArrayList<>();
        selectFiles = new ArrayList<>();
        if (mData == Type.IMAGE || mData == Type.VIDEO) {
            mRec.setLayoutManager(new GridLayoutManager(mActivity, 3));
            mRec.addItemDecoration(new GridItemDecoration(mActivity, 1));
        } else {
            mRec.setLayoutManager(new LinearLayoutManager(mActivity));
            mRec.addItemDecoration(new SimpleItemDecoration(mActivity));
        }
        adapter = new FileAdapter(mActivity, fileBeans);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // position indexes fileBeans directly, so it already counts the capture tile at
                // index 0.
                FileBean itemData = fileBeans.get(position);
                // Taps on the select box toggle selection; taps anywhere else on the cell act on
                // the item according to its type.
                if (view.getId() == R.id.file_select) {
                    // Deselecting is always allowed, but selecting only works while fewer than max
                    // items are chosen. With max 3 and three chosen, tapping a fourth item shows
                    // the toast and changes nothing, while tapping a chosen one frees a slot.
                    if (selectFiles.contains(itemData)) {
                        selectFiles.remove(itemData);
                        itemData.setSelected(!itemData.isSelected());
                    } else {
                        if (max > selectFiles.size()) {
                            itemData.setSelected(!itemData.isSelected());
                            selectFiles.add(itemData);
                        } else {
                            Toast.makeText(mActivity, "最多可选中" + max, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Redraws just this cell so its check mark matches the flag.
                    adapter.notifyItemChanged(position);
                } else {
                    // The three file cases act only in single mode and return early when max is
                    // above 1.
                    switch (itemData.getType()) {
                        case IMAGE:
                            if (max > 1) {
                                return;
                            }
                            // Images go through the cropper first; the saved crop path comes back
                            // in onActivityResult under CROP_IMAGE.
                            Intent intent = new Intent(mActivity, ImageScropActivity.class);
                            intent.putExtra("data", itemData.getPath());
                            startActivityForResult(intent, ImageScropActivity.CROP_IMAGE);
                            break;
                        case TEXT:
                            if (max > 1) {
                                return;
                            }
                            // Documents and videos finish at once with the path in "data"; videos
                            // also send the thumbnail path as "preview", which is empty when
                            // MediaStore had none.
                            Intent data = getIntent();
                            data.putExtra("data", itemData.getPath());
                            data.putExtra("type", mData);
                            setResult(200, data);
                            finish();
                            break;
                        case VIDEO:
                            if (max > 1) {
                                return;
                            }
                            Intent vData = getIntent();
                            vData.putExtra("data", itemData.getPath());
                            vData.putExtra("preview", itemData.getThumbPath());
                            vData.putExtra("type", mData);
                            setResult(200, vData);
                            finish();
                            break;
                        // The capture tile opens the camera for images or the recorder for videos;
                        // a TEXT request never shows this tile, because loadDoc does not add it.
                        case NONE:
                            if (mData == Type.IMAGE) {
                                CameralActivity.startCamera(mActivity, REQUEST_CAMERA);
                            } else if (mData == Type.VIDEO) {
                                CameraVideoActivity.startRecord(mActivity, REQUEST_VIDEO);
                            }
                            break;
                    }
                }
            }
        });
        // The mode reaches the adapter before the adapter is attached and before loading starts.
        adapter.setMutiAble(mutiAble);
        mRec.setAdapter(adapter);
        loadData();
    }

    /**
     * NONE loads nothing, so the list stays empty.
     */
    private void loadData() {
        if (mData == Type.IMAGE) {
            loadImage();
        } else if (mData == Type.VIDEO) {
            loadVideo();
        } else if (mData == Type.TEXT) {
            loadDoc();
        }
    }

    /**
     * 检查文件是否能被选中
     */
    private boolean checkCurSelect() {
        // Rebuilds selectFiles from the items' selected flags and reports whether one more item
        // may be chosen; with max 9 and nine items flagged it returns false.
        selectFiles.clear();
        for (int i = 0; i < fileBeans.size(); i++) {
            FileBean fileBean = fileBeans.get(i);
            if (fileBean.isSelected()) {
                selectFiles.add(fileBean);
            }
        }
        return selectFiles.size() < max;
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // The MediaStore query runs off the UI thread. The adapter's list is only filled and
        // notified back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileBean> found = new ArrayList<>();
                HashMap<String, List<FileBean>> imageMap = new HashMap<>();
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};
                // Only JPEG and PNG rows are read, newest modification first, and found keeps that
                // order for display. A null cursor leaves found empty, so only the capture tile,
                // if any, appears.
                Cursor cursor = getContentResolver().query(imageUri, projection,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        found.add(new FileBean(Type.IMAGE, path, size, name));
                        File parentFile = new File(path).getParentFile();
                        String absolutePath = parentFile.getAbsolutePath();
                        if (imageMap.containsKey(absolutePath)) {
                            imageMap.get(absolutePath).add(new FileBean(Type.IMAGE, path, size, name));
                        } else {
                            List<FileBean> images = new ArrayList<>();
                            images.add(new FileBean(Type.IMAGE, path, size, name));
                            imageMap.put(absolutePath, images);
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list changes on the UI thread only.
                        fileBeans.clear();
                        // The capture tile is a FileBean with only its type set, to NONE, and it
                        // always goes first.
                        if (withCapture) {
                            FileBean fileBean = new FileBean();
                            fileBean.setType(Type.NONE);
                            fileBeans.add(fileBean);
                        }
                        fileBeans.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Loads MP4 videos newest first on a background thread, pairing each one with a MediaStore
     * thumbnail path, then shows them on the UI thread.
     */
    private void loadVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<FileBean>> videoMap = new HashMap<>();
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED};
                Cursor cursor = getContentResolver().query(videoUri, projection,
                        MediaStore.Video.Media.MIME_TYPE + "=?",
                        new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        // A negative size from MediaStore is replaced by the file's length on
                        // disk.
                        if (size < 0) {
                            size = new File(path).length();
                        }
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                        // Asking MediaStore for the micro thumbnail can make it create one, so the
                        // lookup below is more likely to find a stored thumbnail path; the
                        // returned bitmap itself is not kept.
                        MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        String[] thumbProj = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
                        String thumPath = "";
                        // When several thumbnail rows match, the last one wins; with none,
                        // thumPath stays empty.
                        Cursor query = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbProj,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{id + ""}, null);
                        while (query.moveToNext()) {
                            thumPath = query.getString(query.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }
                        query.close();
                        File parentFile = new File(path).getParentFile();
                        String absolutePath = parentFile.getAbsolutePath();
                        if (videoMap.containsKey(absolutePath)) {
                            videoMap.get(absolutePath).add(new FileBean(Type.VIDEO, path, thumPath, duration, size, name));
                        } else {
                            List<FileBean> videos = new ArrayList<>();
                            videos.add(new FileBean(Type.VIDEO, path, thumPath, duration, size, name));
                            videoMap.put(absolutePath, videos);
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list changes on the UI thread only.
                        fileBeans.clear();
                        if (withCapture) {
                            FileBean fileBean = new FileBean();
                            fileBean.setType(Type.NONE);
                            fileBeans.add(fileBean);
                        }
                        // Videos are added folder by folder in HashMap iteration order, so the
                        // newest-first order from the query holds within each folder but not
                        // across folders.
                        Set<Map.Entry<String, List<FileBean>>> entries = videoMap.entrySet();
                        for (Map.Entry<String, List<FileBean>> entry : entries) {
                            fileBeans.addAll(entry.getValue());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Documents come from a cached JSON list when one exists; otherwise a full scan of external
     * storage runs, and its result fills the cache.
     */
    private void loadDoc() {
        String fileList = SPUtils.getCacheSp().getString("cache_file_list", "");
        // fileBeans is always empty on the first call from initView, so any non-empty cache is
        // used; the scan runs only when the cache is missing or empty.
        if (fileBeans.isEmpty() && !TextUtils.isEmpty(fileList)) {
            Gson gson = new Gson();
            List<FileBean> beans = gson.fromJson(fileList, new TypeToken<List<FileBean>>() {
            }.getType());
            // Walking backwards lets entries be removed without skipping the next one. Files
            // deleted, or replaced by directories, since the cache was written are dropped.
            for (int i = beans.size() - 1; i >= 0; i--) {
                FileBean bean = beans.get(i);
                File file = new File(bean.getPath());
                if (!file.exists() || !file.isFile()) {
                    beans.remove(bean);
                }
            }
            fileBeans.addAll(beans);
            adapter.notifyDataSetChanged();
        } else {
            // Cleared up front so the list shows empty while the scan runs, then filled once with
            // everything found.
            fileBeans.clear();
            adapter.notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    final List<FileBean> found = new ArrayList<>();
                    loadAllFile(absolutePath, found);
                    // Saves the whole list found by the scan, so the next open reads it instead of
                    // walking storage again.
                    SPUtils.getCacheSp().edit().putString("cache_file_list", new Gson().toJson(found)).apply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list changes on the UI thread only.
                            fileBeans.addAll(found);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Depth-first walk that appends Word, Excel, PowerPoint and PDF files to found, judged by the
     * MIME type OpenFileUtils reports; an empty path or a non-directory ends that branch.
     */
    private void loadAllFile(String path, List<FileBean> found) {
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        // unreadable directories yield null
        if (files == null) {
            return;
        }
        for (int j = 0; j < files.length; j++) {
            File child = files[j];
            if (child.isDirectory()) {
                loadAllFile(child.getAbsolutePath(), found);
            } else {
                String fileType = OpenFileUtils.getFileType(child);
                // tag only marks a matched type; any other MIME string leaves it at -1 and the
                // file is skipped.
                int tag = -1;
                switch (fileType) {
                    case "application/msword":
                        tag = 0;
                        break;
                    case "application/vnd.ms-excel":
                        tag = 1;
                        break;
                    case "application/vnd.ms-powerpoint":
                        tag = 2;
                        break;
                    case "application/pdf":
                        tag = 3;
                        break;
                }
                if (tag == 0 || tag == 1 || tag == 2 || tag == 3) {
                    found.add(new FileBean(Type.TEXT, child.getAbsolutePath(), child.length(), child.getName()));
                }
            }
        }
    }


    /**
     * 获取某一类型的所有文件
     */
    public List<FileBean> getFilesByType(int type) {
        // Scans every row of MediaStore's external files table and keeps those whose FileUtils
        // type code equals type and whose file still exists; every match is tagged TEXT. Any
        // exception is logged and the list gathered so far is returned, so the result is never
        // null.
        List<FileBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", "_data", "_size"}, null, null, null);
            int dataIndex = cursor.getColumnIndex("_data");
            int fileSizeIndex = cursor.getColumnIndex("_size");
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(dataIndex);
                int fileType = FileUtils.getFileType(filePath);
                if (fileType == type) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    long fileSize = cursor.getLong(fileSizeIndex);
                    String fileName = file.getName();
                    list.add(new FileBean(Type.TEXT, filePath, fileSize, fileName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child result is relayed as a single path in "data". An empty path, or any result
        // code other than 200, leaves the picker open for another choice.
        if (requestCode == REQUEST_CAMERA && resultCode == 200) {
            // The camera returns its file under "imagePath", while the cropper and the recorder
            // use "path".
            String imagePath = data.getStringExtra("imagePath");
            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = getIntent();
                intent.putExtra("data", imagePath);
                intent.putExtra("type", mData);
                setResult(200, intent);
                finish();
            }
        } else if (requestCode == ImageScropActivity.CROP_IMAGE && resultCode == 200) {
            String mPath = data.getStringExtra("path");
            if (!TextUtils.isEmpty(mPath)) {
                Intent intent = getIntent();
                intent.putExtra("data", mPath);
                intent.putExtra("type", mData);
                setResult(200, intent);
                finish();
            }
        } else if (requestCode == REQUEST_VIDEO && resultCode == 200) {
            String videoPath = data.getStringExtra("path");
            if (!TextUtils.isEmpty(videoPath)) {
                Intent intent = getIntent();
                intent.putExtra("data", videoPath);
                intent.putExtra("type", mData);
                setResult(200, intent);
                finish();
            }
        }
    }

}
