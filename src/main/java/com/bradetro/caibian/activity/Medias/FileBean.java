/*
 * Holds the data for one picker entry: its type, path, size, name and, for videos, a thumbnail and
 * duration. It also carries a selected flag that the picker toggles.
 */
package com.bradetro.caibian.activity.Medias;

/**
 * One local image, video or document in the picker. Also saved as JSON in the file cache.
 */
public class FileBean {

    private FileSelectActivity.Type type;
    private String path;
    /**
     * Defaults to an empty string, so entries built with the four-argument constructor never
     * return a null thumbnail.
     */
    private String thumbPath = "";
    private int duration;// ms, videos only
    private long size;
    private String name;
    /**
     * The only state the picker changes after construction, besides type.
     */
    private boolean selected;

    /**
     * No-argument constructor for building the object from the JSON cache.
     */
    public FileBean() {
    }

    public FileBean(FileSelectActivity.Type type, String path, long size, String name) {
        this.type = type;
        this.path = path;
        this.size = size;
        this.name = name;
    }

    /**
     * Video constructor: runs the four-argument constructor first, then adds the thumbnail and
     * duration.
     */
    public FileBean(FileSelectActivity.Type type, String path, String thumbPath, int duration, long size, String name) {
        this(type, path, size, name);
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    public FileSelectActivity.Type getType() {
        return type;
    }

    public void setType(FileSelectActivity.Type type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
