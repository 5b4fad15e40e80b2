/*
 * Gathers what one live broadcast needs: a numeric state, the anchor, the live channel with its
 * pull URL, the recorded video and the scheduled pre-live entry. It implements Serializable, and
 * so does every nested class, so a whole instance can be passed as an Intent extra such as
 * BaseActivity's "data".
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;

public class LivingInfo implements Serializable {

    /**
     * The numeric state is stored as received from the server.
     */
    private int liveState;
    private AnchorBean anchor;
    private LiveBean live;
    private LiveVideoBean liveVideo;
    /**
     * The scheduled broadcast, with its begin and start times kept as long values.
     */
    private PreLiveEntity preLive;

    public int getLiveState() {
        return liveState;
    }

    public AnchorBean getAnchor() {
        return anchor;
    }

    public LiveBean getLive() {
        return live;
    }

    public LiveVideoBean getLiveVideo() {
        return liveVideo;
    }

    public PreLiveEntity getPreLive() {
        return preLive;
    }

    /**
     * Anchor user id, nickname and head-icon address.
     */
    public static class AnchorBean implements Serializable {
        private String appuserId;
        private String nickName;
        private String headIcon;

        public String getAppuserId() {
            return appuserId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadIcon() {
            return headIcon;
        }
    }

    /**
     * Channel name, cover picture and HTTP pull address of the live stream.
     */
    public static class LiveBean implements Serializable {
        private String channeName;
        private String picsrc;
        private String httpPullUrl;

        public String getChanneName() {
            return channeName;
        }

        public String getPicsrc() {
            return picsrc;
        }

        public String getHttpPullUrl() {
            return httpPullUrl;
        }
    }

    /**
     * The recorded video's address, its snapshot address and its pixel size.
     */
    public static class LiveVideoBean implements Serializable {
        private String videoUrl;
        private String snapshotUrl;
        private int width;
        private int height;

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getSnapshotUrl() {
            return snapshotUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Id, channel name, picture, and the long begin and start-living times of the scheduled entry.
     */
    public static class PreLiveEntity implements Serializable {
        private String id;
        private String channeName;
        private String picsrc;
        private long beginTime;
        private long startLivingTime;

        public String getId() {
            return id;
        }

        public String getChanneName() {
            return channeName;
        }

        public String getPicsrc() {
            return picsrc;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getStartLivingTime() {
            return startLivingTime;
        }
    }
}
