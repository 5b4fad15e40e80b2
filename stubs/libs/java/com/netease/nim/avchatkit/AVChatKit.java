// Stand-in for the NetEase AV chat kit: only the members this app calls.
package com.netease.nim.avchatkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class AVChatKit {
    /** The kit's own call screen is replaced by the app's VideoChatActivity ("data" = the call). */
    public static void outgoingCall(final Context context, String account, String displayName, int callType, int source) {
        AVChatManager.getInstance().call2(account, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                Intent intent = new Intent().setClassName(context, "com.bradetro.caibian.im.VideoChatActivity");
                intent.putExtra("data", data);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }
}
