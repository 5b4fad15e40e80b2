/*
 * Holds a response with a String result, a message and a list of media entries, each an id and a
 * name.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class NewsPaperResult {

    private String result;
    private String message;
    private List<NewsPaperInfo> info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<NewsPaperInfo> getInfo() {
        return info;
    }

    /**
     * Serializable while the outer result is not; mediaId is readable both directly and through
     * its getter.
     */
    public static class NewsPaperInfo implements Serializable {
        public String mediaId;
        private String mediaName;

        public String getMediaId() {
            return mediaId;
        }

        public String getMediaName() {
            return mediaName;
        }
    }
}
