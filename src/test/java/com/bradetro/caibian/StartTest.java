/*
 * Robolectric test of a first start with no saved server address: the welcome screen, then the
 * address screen opened over login, then login's input checks and its policy link. Phone launches
 * the app and steps it through taps and typed text, and waitFor lets the welcome countdown run
 * out.
 */
package com.bradetro.caibian;

import com.bradetro.caibian.activity.ConfigActivity;
import com.bradetro.caibian.activity.LoginActivity;
import com.bradetro.caibian.activity.PolicyActivity;
import com.bradetro.caibian.activity.WelcomeActivity;
import com.bradetro.caibian.manager.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserWaitsOutWelcomeThenSetsAddressesAndMeetsLoginChecks() throws Exception {
        // leaving during the countdown opens nothing afterwards
        assertNull(new Phone().launch().back().waitFor(3000).current());
        Phone phone = new Phone().launch();
        assertTrue(phone.current() instanceof WelcomeActivity);
        phone.waitFor(3000);
        // No server address yet: the login screen opens the address screen on top.
        assertTrue(phone.current() instanceof ConfigActivity);
        // Drains the toasts raised so far, so the next check sees only the save's.
        phone.toasts();
        phone.type("ip", "").tap("保存");
        assertEquals(Collections.singletonList("请设置采编地址"), phone.toasts());
        // ip gets a value written with a full-width colon and ip1 is emptied, so the expected
        // complaint is about the media address.
        phone.type("ip", "127.0.0.1：8080").type("ip1", "").tap("保存");
        assertEquals(Collections.singletonList("请设置媒资地址"), phone.toasts());
        phone.type("ip1", "127.0.0.1:8080").tap("保存");
        assertTrue(phone.current() instanceof LoginActivity);
        assertEquals("127.0.0.1:8080", SPUtils.getSP().getString("base_ip", ""));

        // Two taps on 登录, first with no name and then with a name but no password, give the two
        // toasts in that order.
        phone.type("name", "").tap("登录").type("name", "zhang").type("pass", "").tap("登录");
        assertEquals(Arrays.asList("请输入用户名", "请输入密码"), phone.toasts());
        phone.tap("用户注册服务协议");
        assertTrue(phone.current() instanceof PolicyActivity);
        assertEquals("file:///android_asset/cmzhiku_vip.html", ((PolicyActivity) phone.current()).getIntent().getStringExtra("data"));
    }
}
