// Stand-in for the NetEase IM UI kit: only the members this app calls.
package com.netease.nim.uikit.api;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {

    /** No IM server: every login succeeds, answered on the main thread. */
    public static void login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(loginInfo);
            }
        });
    }

    public static void loginSuccess(String account) {
    }
}
