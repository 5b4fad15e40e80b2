/*
 * Carries a cid and a pushUrl, readable only through the two getters.
 */
package com.bradetro.caibian.bean;


public class LivingStartResult {

    private String cid;
    private String pushUrl;

    public String getCid() {
        return cid;
    }

    public String getPushUrl() {
        return pushUrl;
    }
}
