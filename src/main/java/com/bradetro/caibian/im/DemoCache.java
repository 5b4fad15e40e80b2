package com.bradetro.caibian.im;

/**
 * The IM account of the logged-in user.
 */
public class DemoCache {

    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
