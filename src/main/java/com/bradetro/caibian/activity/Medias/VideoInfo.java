/*
 * Holds the size, rotation, orientation flag, length and thumbnail-strip sampling rate of the
 * video being edited. The fields are plain setters and getters with no checks, so island is not
 * derived from width and height here; whoever fills the object must keep them consistent.
 */
package com.bradetro.caibian.activity.Medias;

/**
 * Size, rotation and length of the video being edited.
 */
public class VideoInfo {

    private String path;
    private int width;
    private int height;
    /**
     * Rotation is stored as a double.
     */
    private double degree;
    private boolean island;// width >= height
    private long length;// ms
    private int pickRate;// seconds of video per frame in the strip

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getDegree() {
        return degree;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    /**
     * Returns the stored flag only; nothing here compares width and height.
     */
    public boolean isIsland() {
        return island;
    }

    public void setIsland(boolean island) {
        this.island = island;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getPickRate() {
        return pickRate;
    }

    public void setPickRate(int pickRate) {
        this.pickRate = pickRate;
    }
}
