/*
 * Parses an edition-list reply: a numeric state, a message and a list of code and name pairs under
 * "data".
 */
package com.bradetro.caibian.bean;

import java.util.List;

public class EdtionResult {

    /**
     * Named state here, whereas the other reply classes call their status field result.
     */
    private int state;
    private String msg;
    private List<EdtionInfo> data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public List<EdtionInfo> getData() {
        return data;
    }

    public static class EdtionInfo {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
