/*
 * Checks login against the ServerCase server in three ways: a wrong and then a right password, a
 * later launch that logs in from what the first login saved, and a site chosen on the login screen
 * or in settings, each read back through UserManager.
 */
package com.bradetro.caibian;

import com.bradetro.caibian.activity.LoginActivity;
import com.bradetro.caibian.activity.PathSelectActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.manager.SPUtils;
import com.bradetro.caibian.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerCase {

    @Test
    public void wrongPasswordIsRefusedThenRightOneOpensHomeAndNextStartLogsInByItself() throws Exception {
        Phone phone = new Phone().start(LoginActivity.class);
        // until holds the test until the failure toast is the latest one, since the reply arrives
        // after the tap.
        phone.type("name", "lina").type("pass", "654321").tap("登录").until(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password raises two toasts, in this order.
        assertEquals(Arrays.asList("用户名或密码错误", "登录失败"), phone.toasts());
        assertTrue(phone.current() instanceof LoginActivity);
        assertNull(UserManager.getcUser());

        phone.type("pass", "123456").tap("登录").until(() -> phone.current() instanceof MainActivity);
        assertEquals(Arrays.asList("登录成功"), phone.toasts());
        assertTrue(phone.current() instanceof MainActivity);
        // With no site chosen, the login lands on site 1.
        assertEquals("1", UserManager.getPathInfo().getSiteId());

        // Clearing the in-memory user makes the next launch depend on what the first login saved.
        MyApp.cUser = null;
        Phone next = new Phone().launch().waitFor(3000);
        assertTrue(next.current() instanceof MainActivity);
        assertEquals("lina", UserManager.getcUser().getUserName());
    }

    @Test
    public void siteChosenOnTheLoginScreenReachesTheLogin() throws Exception {
        Phone phone = new Phone().start(LoginActivity.class);
        phone.tap("选择站点");
        // Choosing a site before a user name is typed is refused.
        assertEquals(Arrays.asList("请先输入用户名"), phone.toasts());
        phone.type("name", "zhangwei").tap("选择站点").until("晚报新媒体");
        assertTrue(phone.current() instanceof PathSelectActivity);
        phone.tap("晚报新媒体");
        assertEquals(Arrays.asList("修改站点成功"), phone.toasts());
        phone.back();
        assertEquals("晚报新媒体", phone.text("path"));
        phone.type("pass", "123456").tap("登录").until(() -> phone.current() instanceof MainActivity);
        // The site picked before login, 晚报新媒体, is site 2.
        assertEquals("2", UserManager.getPathInfo().getSiteId());
    }

    @Test
    public void siteSwitchedFromSettingsIsSavedWithTheUser() {
        Phone phone = Newsroom.login("zhangwei").start(SettingActivity.class);
        phone.tap("切换站点").until("晚报新媒体");
        assertTrue(phone.current() instanceof PathSelectActivity);
        phone.tap("晚报新媒体");
        assertEquals("2", UserManager.getPathInfo().getSiteId());
        // The chosen site also goes into the user saved in shared preferences.
        assertTrue(SPUtils.getSP().getString("user", "").contains("晚报新媒体"));
    }
}
