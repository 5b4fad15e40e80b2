/*
 * Holds one task record as Gson fills it from the task list response in TaskFragment, plus the
 * taskState that fragment sets on each record after loading. The fields are plain get/set pairs
 * with no checks. Times stay as the strings the server sends, and nothing here parses them. The
 * class and both nested classes implement Serializable so that a whole record, including its
 * infotwo list, can be put into the Intent extra that opens TaskDetailActivity.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;
import java.util.List;

public class TaskBean implements Serializable {

    /**
     * By default, Gson fills each field from the JSON key with the same name, so renaming a field
     * here stops that key from reaching it.
     */
    private int id;
    private String releaseContent;
    private String releaseTime;
    private String replyTime;
    /**
     * When the key is missing from the JSON, the int fields keep their default of 0.
     */
    private int replyStatus;
    private String replyContent;
    private String readTime;
    private int readStatus;
    private String finishTime;
    private String readReplyContent;

    private String releaseTitle;
    /**
     * TaskFragment overwrites whatever Gson parsed into this field with its own status value, so a
     * server value under this key never survives a load.
     */
    private int taskState;// filled in by the list with the status it was loaded for

    private MapUser releaseUser;
    private MapUser receiceUser;

    private int isTwo;
    public int getIsTwo() {
        return isTwo;
    }
    public void setIsTwo(int isTwo) {
        this.isTwo = isTwo;
    }

    public String getReleaseTitle() {
        return releaseTitle;
    }

    public void setReleaseTitle(String releaseTitle) {
        this.releaseTitle = releaseTitle;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }


    public MapUser getReceiceUser() {
        return receiceUser;
    }

    public void setReceiceUser(MapUser receiceUser) {
        this.receiceUser = receiceUser;
    }

    public MapUser getReleaseUser() {
        return releaseUser;
    }

    public void setReleaseUser(MapUser releaseUser) {
        this.releaseUser = releaseUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getReadReplyContent() {
        return readReplyContent;
    }

    public void setReadReplyContent(String readReplyContent) {
        this.readReplyContent = readReplyContent;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReleaseContent() {
        return releaseContent;
    }

    public void setReleaseContent(String releaseContent) {
        this.releaseContent = releaseContent;
    }


    /**
     * This stays null when the response has no such key, so readers must check it before
     * iterating.
     */
    private List<InfotwoBean> infotwo;



    public List<InfotwoBean> getInfotwo() {
        return infotwo;
    }

    public void setInfotwo(List<InfotwoBean> infotwo) {
        this.infotwo = infotwo;
    }

    /**
     * This is the element type of infotwo. Its field names start with a capital letter, and those
     * exact spellings are the JSON keys Gson looks for, so their case must be kept.
     */
    public static class InfotwoBean  implements Serializable{

        private String TwoReplyTime;
        private TworeleaseUserBean TworeleaseUser;
        private String TwoReadTime;
        private int TwoTaskStatus;
        private String TwoReadReplyContent;
        private String TwoReplyContent;

        public String getTwoReplyTime() {
            return TwoReplyTime;
        }

        /**
         * Each setter parameter starts with a lower-case letter and its field with a capital, so
         * the bare assignment still resolves to the field.
         */
        public void setTwoReplyTime(String twoReplyTime) {
            TwoReplyTime = twoReplyTime;
        }

        public String getTwoReadTime() {
            return TwoReadTime;
        }

        public void setTwoReadTime(String twoReadTime) {
            TwoReadTime = twoReadTime;
        }

        public TworeleaseUserBean getTworeleaseUser() {
            return TworeleaseUser;
        }

        public void setTworeleaseUser(TworeleaseUserBean tworeleaseUser) {
            TworeleaseUser = tworeleaseUser;
        }

        public int getTwoTaskStatus() {
            return TwoTaskStatus;
        }

        public void setTwoTaskStatus(int twoTaskStatus) {
            TwoTaskStatus = twoTaskStatus;
        }

        public String getTwoReadReplyContent() {
            return TwoReadReplyContent;
        }

        public void setTwoReadReplyContent(String twoReadReplyContent) {
            TwoReadReplyContent = twoReadReplyContent;
        }

        public String getTwoReplyContent() {
            return TwoReplyContent;
        }

        public void setTwoReplyContent(String twoReplyContent) {
            TwoReplyContent = twoReplyContent;
        }

        /**
         * This must be Serializable too, because it is reached from the record that TaskFragment
         * passes in an Intent.
         */
        public static class TworeleaseUserBean implements Serializable {

            private String TwouserName;

            public String getTwouserName() {
                return TwouserName;
            }

            public void setTwouserName(String twouserName) {
                TwouserName = twouserName;
            }

            /**
             * Gson reads these later declarations the same way as the rest; where fields are
             * declared has no effect on parsing.
             */
            private int TwoappuserId;
            private String TwoaccId;
            private String TworealName;
            private String Twoavatar;

            public int getTwoappuserId() {
                return TwoappuserId;
            }

            public void setTwoappuserId(int twoappuserId) {
                TwoappuserId = twoappuserId;
            }

            public String getTwoaccId() {
                return TwoaccId;
            }

            public void setTwoaccId(String twoaccId) {
                TwoaccId = twoaccId;
            }

            public String getTworealName() {
                return TworealName;
            }

            public void setTworealName(String tworealName) {
                TworealName = tworealName;
            }

            public String getTwoavatar() {
                return Twoavatar;
            }

            public void setTwoavatar(String twoavatar) {
                Twoavatar = twoavatar;
            }
        }
    }
}
