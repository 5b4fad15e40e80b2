/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package com.bradetro.caibian.manager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Returns 32 hex characters, or an empty string if MD5 or UTF-8 is unavailable. A null text
     * throws NullPointerException.
     */
    public static String getMD5(String text) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes("UTF-8"));
            byte[] m = md5.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                // The mask turns a signed byte such as -1 into 255. Values below 0x10 get a
                // leading zero, so 0x0a becomes "0a" and every byte takes two characters.
                if (Integer.toHexString(0xFF & m[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & m[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & m[i]));
                }
            }
            result = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return result;
        }
        return result;
    }
}
