/*
 * Describes a Serializable tag with id and name, plus a type that lets one list mix tags with
 * other row kinds.
 */
package com.bradetro.caibian.bean;

import java.io.Serializable;

public class UploadTag implements Serializable {

    private String tagId;
    private String tagName;
    private int type = 2;// 1 header row, 2 tag, 3 "more" button; tags from the server are 2

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Only name and type are settable; tagId keeps its parsed value.
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
