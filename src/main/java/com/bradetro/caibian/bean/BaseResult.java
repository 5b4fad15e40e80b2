/*
 * Wraps a server reply that carries only a result string.
 */
package com.bradetro.caibian.bean;


public class BaseResult {

    private String result;

    public String getResult() {
        return result;
    }
}
