/*
 * Generic response: result code, message and a list of T.
 */
package com.bradetro.caibian.bean;

import java.util.List;

public class NetResult<T> {

    private int result;
    private String message;
    private List<T> info;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getInfo() {
        return info;
    }

    /**
     * Only exactly 200 counts as success; a result left unset stays 0 and reads as failure.
     */
    public boolean isSuccess() {
        return result == 200;
    }
}
