/*
 * Describes one remote file: a numeric type, its name, its creation time as a string and its URL.
 */
package com.bradetro.caibian.bean;


public class FileWraper {

    private int fileType;
    private String fileName;
    private String createTime;
    private String fileUrl;

    public int getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
