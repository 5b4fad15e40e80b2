/*
 * Describes a manuscript with its text fields, cover, type, review opinion, checking users,
 * current flow step, target and attached ImagePicView.ImgData entries. It is Serializable, and so
 * are MapUser and ImgData, the element types of its lists. Equality and hash rest on contentId
 * alone, so two News with the same contentId act as one entry in lists and sets whatever their
 * other fields hold.
 */
package com.bradetro.caibian.bean;

import com.bradetro.caibian.myview.ImagePicView;

import java.io.Serializable;
import java.util.List;

public class News implements Serializable {

    private String contentId;
    private String title;
    private String author;
    private String content;
    private String keyword;
    private String date;
    private String pic;
    private int type;
    private String coverChart;
    private String opinion;
    private List<MapUser> checkUser;
    private int currentFlowStep;
    private int target;
    private List<ImagePicView.ImgData> imgDatas;

    public String getContentId() {
        return contentId;
    }

    /**
     * Changing contentId changes equals and hashCode, so a News must not be re-keyed while it sits
     * in a HashSet or as a HashMap key.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public String getCoverChart() {
        return coverChart;
    }

    public String getOpinion() {
        return opinion;
    }

    public List<MapUser> getCheckUser() {
        return checkUser;
    }

    public int getCurrentFlowStep() {
        return currentFlowStep;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this News.
     */
    public List<ImagePicView.ImgData> getImgDatas() {
        return imgDatas;
    }

    public void setImgDatas(List<ImagePicView.ImgData> imgDatas) {
        this.imgDatas = imgDatas;
    }

    /**
     * Drafts are matched by contentId, so a saved draft replaces its earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof News)) return false;
        String other = ((News) o).contentId;
        // All News with a null contentId equal one another, so remove or indexOf on a list matches
        // the first of them.
        return contentId == null ? other == null : contentId.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same contentId gives the same hash, and null hashes to 0.
        return contentId == null ? 0 : contentId.hashCode();
    }
}
