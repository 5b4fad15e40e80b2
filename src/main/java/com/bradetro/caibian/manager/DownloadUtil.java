/*
 * Streams a URL into a file with OkHttp and reports percent progress, success or failure to an
 * OnDownloadListener. get() returns one shared instance and refreshes the static client from
 * OkHttpUtils on every call. download() enqueues the request, and its response callback writes the
 * body in 200 KB chunks to saveDir/name. While a file is being written, its absolute path maps to
 * its Call in tasks, so cancel(path) can stop it. The entry is dropped when the transfer ends,
 * whether it succeeded or failed.
 */
package com.bradetro.caibian.manager;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private static OkHttpClient okHttpClient;
    private Context context;
    private String TAG = "下载页面";
    private HashMap<String, Call> tasks = new HashMap<>();

    private DownloadUtil() {
    }

    /**
     * Re-reads the shared OkHttpUtils client on each call, but creates the instance only on the
     * first call.
     */
    public static DownloadUtil get() {
        okHttpClient = OkHttpUtils.getInstance(null).getOkHttpClient();
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Behaves the same as get(); the argument is not used.
     */
    public static DownloadUtil get(Object TAG) {
        okHttpClient = OkHttpUtils.getInstance(null).getOkHttpClient();
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * The path must match the absolute file path that download() registered. An unknown path does
     * nothing apart from the removal.
     */
    public void cancel(String path) {
        if (tasks.containsKey(path)) {
            tasks.get(path).cancel();
        }
        tasks.entrySet();
        tasks.remove(path);

    }

    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的目录
     * @param listener 下载监听
     */
    public void download(Context context, final String url, final String saveDir, final OnDownloadListener listener) {
        // The derived name keeps its leading slash, for example "/v.mp4". new File(saveDir,
        // "/v.mp4") still resolves inside saveDir.
        download(context, url, saveDir, getNameFromUrl(url), listener);
    }

    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的目录
     * @param listener 下载监听
     */
    public void download(Context context, final String url, final String saveDir, final String name, final OnDownloadListener listener) {
        this.context = context;
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures arrive here, including a call cancelled before the response.
                // The listener receives no cause.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[200 * 1024];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    // A non-success status becomes an IOException, so the catch block reports
                    // failure before any file is opened.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    String savePath = isExistDir(saveDir);
                    File f = new File(savePath, name);
                    // The call is registered only once the response has arrived, so cancel(path)
                    // made before this point finds nothing to cancel.
                    if (!tasks.containsKey(f.getAbsolutePath())) {
                        tasks.put(f.getAbsolutePath(), call);
                    }

                    // An existing file with the same name is removed, and the download rewrites it
                    // from scratch.
                    if (f.exists()) {
                        f.delete();
                    }
                    fos = new FileOutputStream(f);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // The percent is truncated; for example, 1,048,576 of 4,194,304 bytes
                        // gives 25. The listener is called once per read chunk, so the same value
                        // can repeat.
                        int progress = (int) (sum * 1.0f / total * 100);
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    Log.w("DownloadUtils", e);
                    // Any error during writing ends here, including a cancel mid-stream that makes
                    // read throw. A partly written file stays on disk for delectFaild to remove.
                    listener.onDownloadFailed();
                } finally {
                    // Removes the entry by value, so it is dropped on both success and failure
                    // without needing the path key.
                    tasks.values().remove(call);
                    try {
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {

                    }
                    try {
                        if (null != fos) {
                            fos.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }
        });
    }

    /**
     * mkdirs creates missing folders. When it returns false, createNewFile is tried instead; that
     * throws if a parent cannot be used, and the caller then reports failure.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadDir = new File(saveDir);
        if (!downloadDir.mkdirs()) downloadDir.createNewFile();
        return downloadDir.getAbsolutePath();
    }

    /**
     * Returns the text from the last '/' onward with the slash kept, so "a/b/c.mp4" gives
     * "/c.mp4". A url with no '/', or with its only '/' at index 0, comes back unchanged.
     */
    public String getNameFromUrl(String url) {
        int i = url.lastIndexOf("/");
        if (i > 0) {
            url = url.substring(i);
        }
        return url;
    }

    /**
     * Deletes the path only when it is an existing regular file. Directories and missing paths are
     * left alone.
     */
    public void delectFaild(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * These methods are called on OkHttp's callback thread, not the main thread, so UI work must
     * be posted to the main thread.
     */
    public interface OnDownloadListener {

        void onDownloadSuccess();

        //@param progress 下载进度
        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
