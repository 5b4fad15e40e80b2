package com.bradetro.caibian.bean;

/**
 * The platform a manuscript is sent to; getValue() is the "wayId" parameter.
 */
public enum PlatFormType {
    MANUSCRIPT_LIBRARY("1"),//稿库平台
    NEWS_PAPER("2");//报纸平台

    private final String value;

    PlatFormType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
