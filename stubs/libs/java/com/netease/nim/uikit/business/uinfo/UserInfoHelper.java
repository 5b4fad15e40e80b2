// Stand-in for the NetEase IM UI kit: only the members this app calls.
package com.netease.nim.uikit.business.uinfo;

public class UserInfoHelper {
    /** No user-info cache here: the account is the display name. */
    public static String getUserDisplayName(String account) {
        return account;
    }
}
