/*
 * Holds a response made of an int code, a message and a LivingStartResult, each read through a
 * getter.
 */
package com.bradetro.caibian.bean;


public class LivingStart {

    private int code;
    private String msg;
    private LivingStartResult ret;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LivingStartResult getRet() {
        return ret;
    }
}
