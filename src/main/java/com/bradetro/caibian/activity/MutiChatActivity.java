/*
 * Runs a multi-party session in a fixed-name room through the AVChatManager singleton. One button
 * creates the room. Another enables RTC and video, starts the local camera preview and joins the
 * room. Pressing back tears these down in reverse order and leaves. The room name is the only
 * state shared between create, join and leave, so all three address the same room.
 */
package com.bradetro.caibian.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatTextureViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;

public class MutiChatActivity extends AppCompatActivity {

    public AVChatChannelInfo avChatChannelInfo;
    public AVChatTextureViewRenderer render;
    public String roomName = "包头新闻网1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_chat);
        render = findViewById(R.id.render);
    }


    public void btn_create(final View view) {
        AVChatManager.getInstance().createRoom(roomName, "采访市长", new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                UIUtils.showToast("创建成功");
                // The create button is disabled after success, so the same room is not requested
                // twice from this screen.
                view.setEnabled(false);
            }

            @Override
            public void onFailed(int code) {
                Log.w("77777", code + "");
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, so the activity is already finishing when the session
        // is torn down; leaveChannel runs even if the room was never joined.
        super.onBackPressed();
        leaveChannel();
    }

    public void btn_join(View view) {
        joinChannel();
    }

    private void joinChannel() {
        // RTC is enabled before any other call, and the video, renderer and capturer are all set
        // up and the preview is started before joinRoom2 is issued.
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().setChannelProfile(0);
        AVChatParameters roomParameters = new AVChatParameters();
        AVChatManager.getInstance().setParameters(roomParameters);
        AVChatManager.getInstance().enableVideo();

        AVChatManager.getInstance().setupLocalVideoRender(render, true, 2);
        AVChatCameraCapturer mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        AVChatManager.getInstance().setVideoQualityStrategy(2);
        AVChatManager.getInstance().startVideoPreview();

        AVChatManager.getInstance().joinRoom2(roomName, AVChatType.AUDIO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                UIUtils.showToast("加入成功");
            }

            @Override
            public void onFailed(int code) {
                Log.w("77777", "join false " + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.w("77777", throwable);
            }
        });
    }

    private void leaveChannel() {
        // Teardown mirrors joinChannel: preview and video stop before the room is left, and
        // disableRtc is called right after leaveRoom2 is issued rather than from its callback.
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        AVChatManager.getInstance().leaveRoom2(roomName, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                UIUtils.showToast("退出成功");
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        AVChatManager.getInstance().disableRtc();
    }
}
