package com.bradetro.caibian;

import android.support.v4.content.FileProvider;

import com.bradetro.caibian.activity.LoginActivity;
import com.bradetro.caibian.manager.LocationUtils;
import com.bradetro.caibian.manager.SPUtils;
import com.bradetro.caibian.manager.UrlManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import newsroom.NewsroomServer;

/**
 * Starts the newsroom server replacement in-process and points the app at it: both addresses as a
 * user saves them on the address screen, and the fixed newspaper host through the proxy setting.
 */
public class Newsroom {

    public static NewsroomServer start() throws IOException {
        freshProcess();
        NewsroomServer server = NewsroomServer.start(0);
        String address = "127.0.0.1:" + server.getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        SPUtils.getSP().edit().putString("base_ip", address).putString("media_ip", address).commit();
        UrlManager.init();
        return server;
    }

    /**
     * Each test is a fresh app process: nobody is logged in, no location client is started and
     * the file provider has not cached the storage folders of an earlier test.
     */
    private static void freshProcess() {
        MyApp.cUser = null;
        try {
            Field client = LocationUtils.class.getDeclaredField("mLocationClient");
            client.setAccessible(true);
            client.set(null, null);
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in through the login screen (every seed user's password is 123456) and waits for the
     * home screen.
     */
    public static Phone login(String name) {
        Phone phone = new Phone().start(LoginActivity.class);
        phone.type("name", name).type("pass", "123456").tap("登录").until(() -> phone.current() instanceof MainActivity);
        phone.toasts();
        return phone;
    }
}
