/*
 * Holds a response with an int state, a message and a list of MediaInfo entries, each pairing a
 * code with a medianame.
 */
package com.bradetro.caibian.bean;

import java.util.List;

public class MediaResult {

    private int state;
    private String msg;
    private List<MediaInfo> data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public List<MediaInfo> getData() {
        return data;
    }

    /**
     * Static, so entries are created without an enclosing MediaResult.
     */
    public static class MediaInfo {
        private String code;
        private String medianame;

        public String getCode() {
            return code;
        }

        public String getMedianame() {
            return medianame;
        }
    }
}
