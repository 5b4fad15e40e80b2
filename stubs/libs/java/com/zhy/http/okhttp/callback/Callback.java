// Small replacement for the okhttputils HTTP client library, built on OkHttp 3: only the members this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Runs on the OkHttp worker thread; the result (may be null) goes to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
