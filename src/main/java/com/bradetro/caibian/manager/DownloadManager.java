/*
 * Downloads a URL to disk through OkHttpUtils and passes the outcome to an OnDownloadListener.
 * get() creates one shared instance on first use. download() takes the file name from the URL,
 * creates the target folder, and hands OkHttpUtils a FileCallBack. That callback's error, response
 * and progress methods each forward to the listener, with progress given as a whole percent.
 */
package com.bradetro.caibian.manager;

import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Describe : OkHttp下载工具类
 */
public class DownloadManager {
    private static DownloadManager downloadManager;
    private final OkHttpClient okHttpClient;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static DownloadManager get() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    private DownloadManager() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url      下载连接
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, String dirs, final OnDownloadListener listener) {
        // The name is the last element of the split. For example, "a/b/c.apk" gives "c.apk", and
        // "a/b/" gives "b" because split drops trailing empty strings. An empty or null url leaves
        // the name empty.
        String fileName = "";
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("/");
            fileName = split[split.length - 1];
        }
        // The folder dirs under saveDir is created, with any missing parents, before the request
        // starts.
        File file = new File(saveDir, dirs);
        if (!file.exists())
            file.mkdirs();
        // The response body is saved as saveDir/dirs/fileName.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(file.getAbsolutePath(), fileName) {
            @Override
            public void onError(Call call, Exception e) {
                Log.w("77777", e);
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(File file) {
                Log.w("77777", file.getAbsolutePath());
                listener.onDownloadSuccess(file);
            }

            @Override
            public void inProgress(float progress, long total) {
                Log.w("77777", progress + "%");
                // The fraction is scaled to a whole percent and truncated, so 0.456 * 100 = 45.6
                // becomes 45.
                listener.onDownloading((int) (progress * 100));
            }
        });
    }

    /**
     * Callbacks for one download: success with the saved file, progress as a whole percent, or
     * failure with its cause.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }


}
