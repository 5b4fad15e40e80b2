// Stand-in for the NetEase IM SDK: only the members this app calls.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatTextureViewRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plain in-memory state, no network and no media: rooms created, the registered
 * incoming-call observers and the current call. Callbacks are answered on the main thread.
 * Not an SDK member: ring(String) is only for the launcher and tests, to make someone call this user.
 */
public class AVChatManager {
    private static final byte CONTROL_COMMAND_BUSY = 9;
    private static AVChatManager instance;

    private final Set<String> rooms = new HashSet<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private AVChatData currentCall;
    private long nextChatId = 1;

    public static synchronized AVChatManager getInstance() {
        if (instance == null) {
            instance = new AVChatManager();
        }
        return instance;
    }

    /** Succeeds once per room name; a name already created fails with 417. */
    public void createRoom(String roomName, String extra, AVChatCallback<AVChatChannelInfo> callback) {
        if (rooms.add(roomName)) {
            succeed(callback, new AVChatChannelInfo());
        } else {
            fail(callback, 417);
        }
    }

    /** Succeeds for a created room, else fails with 404. */
    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        if (rooms.contains(roomName)) {
            succeed(callback, new AVChatData(nextChatId++, null));
        } else {
            fail(callback, 404);
        }
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        succeed(callback, null);
    }

    /** Outgoing call (the type and notify options of the SDK are left out); the peer "answers" at once. */
    public void call2(String account, AVChatCallback<AVChatData> callback) {
        currentCall = new AVChatData(nextChatId++, account);
        succeed(callback, currentCall);
    }

    /** Succeeds for the current call, else fails with 404 (it was hung up). */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        if (currentCall != null && currentCall.getChatId() == chatId) {
            succeed(callback, null);
        } else {
            fail(callback, 404);
        }
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        endCall(chatId);
        succeed(callback, null);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        if (register) {
            incomingObservers.add(observer);
        } else {
            incomingObservers.remove(observer);
        }
    }

    /** Only BUSY (9) does something: it declines the call. */
    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        if (command == CONTROL_COMMAND_BUSY) {
            endCall(chatId);
        }
        succeed(callback, null);
    }

    /**
     * Not an SDK member (launcher/tests only): fromAccount calls this user by video. The call
     * becomes the current call and goes to each registered incoming-call observer on the main thread.
     */
    public AVChatData ring(String fromAccount) {
        final AVChatData data = new AVChatData(nextChatId++, fromAccount);
        currentCall = data;
        for (final Observer<AVChatData> observer : incomingObservers) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(data);
                }
            });
        }
        return data;
    }

    public void enableRtc() {
    }

    public void disableRtc() {
    }

    public void setChannelProfile(int profile) {
    }

    public void setParameters(AVChatParameters parameters) {
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void setupLocalVideoRender(AVChatTextureViewRenderer render, boolean mirror, int scalingType) {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public void setVideoQualityStrategy(int strategy) {
    }

    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }

    private void endCall(long chatId) {
        if (currentCall != null && currentCall.getChatId() == chatId) {
            currentCall = null;
        }
    }

    private static <T> void succeed(final AVChatCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final AVChatCallback<?> callback, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
