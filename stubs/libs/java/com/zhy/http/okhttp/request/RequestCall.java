// Small replacement for the okhttputils HTTP client library, built on OkHttp 3: only the members this app calls.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Callable<Request> requestFactory;

    public RequestCall(Callable<Request> requestFactory) {
        this.requestFactory = requestFactory;
    }

    /**
     * Enqueues on the shared client. parseNetworkResponse runs on the OkHttp thread, onResponse and
     * onError on the main thread. A bad url or param turns into onError(null, e).
     */
    public <T> void execute(final Callback<T> callback) {
        Request request;
        try {
            request = requestFactory.call();
        } catch (Exception e) {
            fail(callback, null, e);
            return;
        }
        OkHttpUtils.getInstance(null).getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, call, new RuntimeException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result));
                } catch (Exception e) {
                    fail(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final Callback<?> callback, final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e));
    }
}
