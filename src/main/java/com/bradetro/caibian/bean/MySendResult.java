/*
 * Holds a message and a list of News entries, with no status code field.
 */
package com.bradetro.caibian.bean;

import java.util.List;

public class MySendResult {

    private String msg;
    private List<News> info;

    public String getMsg() {
        return msg;
    }

    public List<News> getInfo() {
        return info;
    }
}
