// Stand-in for the NetEase IM SDK: only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

public class AVChatData implements Serializable {
    private final long chatId;
    private final String account;

    public AVChatData(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    /** The peer: the caller of an incoming call, the callee of an outgoing one. */
    public String getAccount() {
        return account;
    }

    public String getPushSound() {
        return null;
    }
}
