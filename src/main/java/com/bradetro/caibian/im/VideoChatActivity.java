/*
 * Runs the screen for one video call, the AVChatData in mData. onCreate shows the peer account as
 * connecting, then accepts the call with accept2; success switches the label to in-call, while
 * failure or an exception shows a toast and closes the screen. Hanging up, by button or back key,
 * calls hangUp2 with the chat id and then finishes.
 */
package com.bradetro.caibian.im;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradetro.caibian.R;
import com.bradetro.caibian.activity.BaseActivity;
import com.bradetro.caibian.manager.UIUtils;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Video call screen (incoming call accepted, or outgoing call). mData = the call.
 */
public class VideoChatActivity extends BaseActivity<AVChatData> {
    private TextView peer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        setTitle("视频聊天");
        peer = findViewById(R.id.peer);
        peer.setText(mData.getAccount() + " 连接中...");
        AVChatManager.getInstance().accept2(mData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                peer.setText("与 " + mData.getAccount() + " 通话中");
            }

            @Override
            public void onFailed(int code) {
                UIUtils.showToast("通话已结束");
                finish();
            }

            @Override
            public void onException(Throwable exception) {
                UIUtils.showToast("通话已结束");
                finish();
            }
        });
    }

    /**
     * Hangs up the call, or refuses it when it was not answered.
     */
    public static void hangUP(AVChatData data) {
        // A null callback means the hang-up result is not reported.
        AVChatManager.getInstance().hangUp2(data.getChatId(), null);
    }

    /**
     * The View argument is unused, so onBackPressed can call this with null.
     */
    public void btn_hang_up(View view) {
        hangUP(mData);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back hangs up before finishing, so leaving this way also ends the call.
        btn_hang_up(null);
    }
}
