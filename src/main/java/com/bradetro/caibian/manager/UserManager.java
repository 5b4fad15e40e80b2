/*
 * Keeps the signed-in user in MyApp.cUser and persists it as Gson JSON in SharedPreferences
 * together with an autoLogin flag. saveUser() stores the user and turns the flag on. At startup,
 * autoLogin() either restores that user, signs in to IM again and opens MainActivity, or opens
 * LoginActivity. loginOut() clears the in-memory user and turns the flag off. isLogin() and
 * getPathInfo() read the same static field.
 */
package com.bradetro.caibian.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bradetro.caibian.MainActivity;
import com.bradetro.caibian.MyApp;
import com.bradetro.caibian.activity.LoginActivity;
import com.bradetro.caibian.bean.PathResult;
import com.bradetro.caibian.bean.User;
import com.bradetro.caibian.im.DemoCache;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 用户登录的管理类
 */
public class UserManager {
    public static User getcUser() {
        return MyApp.cUser;
    }

    public static void setcUser(User cUser) {
        MyApp.cUser = cUser;
    }

    public static boolean isLogin() {
        return MyApp.cUser != null;
    }//判断是否登录

    /**
     * Returns null when nobody is signed in.
     */
    public static PathResult.InfoBean getPathInfo() {
        if (MyApp.cUser != null) {
            return MyApp.cUser.getPath();
        }
        return null;
    }

    /**
     * UrlManager.init() must run first, because an empty BASE_IP clears the saved user and the
     * flag and sends the user to LoginActivity.
     */
    public static void autoLogin(Context c) {
        SharedPreferences sp = SPUtils.getSP();
        if (TextUtils.isEmpty(UrlManager.BASE_IP)) {
            sp.edit().putString("user", "").putBoolean("autoLogin", false).apply();
            Intent intent = new Intent(c, LoginActivity.class);
            c.startActivity(intent);
            return;
        }
        String userS = sp.getString("user", "");
        boolean autoLogin = sp.getBoolean("autoLogin", false);
        // Gson returns null for an empty string, so a user that was never saved falls through to
        // the login branch.
        User user = new Gson().fromJson(userS, User.class);
        if (user != null && autoLogin) {
            MyApp.cUser = user;
            // Signs in to IM again with what LoginActivity saved after its IM sign-in.
            NimUIKit.login(new LoginInfo(sp.getString("imAccount", ""), sp.getString("imToken", "")), new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    // The IM failure callbacks do nothing. MainActivity opens right after the
                    // login request is sent, whatever the IM result.
                    DemoCache.setAccount(param.getAccount());
                    NimUIKit.loginSuccess(param.getAccount());
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
            Intent intent = new Intent(c, MainActivity.class);
            c.startActivity(intent);
        } else {
            // The toast appears only when the flag was set but no user could be restored.
            if (autoLogin)
                UIUtils.showToast("自动登录失败，请重新登录");
            Intent intent = new Intent(c, LoginActivity.class);
            c.startActivity(intent);
        }
    }

    /**
     * The saved user JSON stays in preferences; only the flag is cleared, so the next autoLogin()
     * does not restore it. No activity is started here.
     */
    public static final void loginOut(Context c) {
        MyApp.cUser = null;
        SPUtils.getSP().edit().putBoolean("autoLogin", false).apply();
        UIUtils.showToast("退出登录");
    }

    /**
     * Returns the same object it was given.
     */
    public static User saveUser(User user) {
        SPUtils.getSP().edit().putBoolean("autoLogin", true).putString("user", new Gson().toJson(user)).apply();
        return user;
    }
}
