/*
 * Serializable holder passed as an Intent extra to the streaming screen. It carries the push URL,
 * the capture library's video quality, which is HIGH unless set, and whether the picture is 16:9.
 */
package com.rentelin.living.bean;

import com.netease.LSMediaCapture.lsMediaCapture;

import java.io.Serializable;

/**
 * What the live streaming screen needs: where to push, quality and picture shape.
 */
public class LivingParam implements Serializable {

    private String pushUrl;
    private lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
    /**
     * False by default, which the streaming screen shows as 4:3.
     */
    private boolean scale_16x9;

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public lsMediaCapture.VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(lsMediaCapture.VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public boolean isScale_16x9() {
        return scale_16x9;
    }

    public void setScale_16x9(boolean scale_16x9) {
        this.scale_16x9 = scale_16x9;
    }
}
