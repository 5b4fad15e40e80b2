/*
 * Holds one directory entry with an id, a title and a numeric update time.
 */
package com.bradetro.caibian.bean;


public class DirectoryWraper {

    private String id;
    private String title;
    private long updateTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
