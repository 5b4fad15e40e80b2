/*
 * Robolectric tests that drive the settings screen and several other screens through a scripted
 * Phone, against the newsroom server that ServerCase starts before each test and stops after it. A
 * test logs a user in with Newsroom.login, taps labels, and then checks toasts, the current
 * activity, view texts, files on disk, shared preferences and the clipboard. HostGeocoder is
 * installed as a shadow and is given a position and address with place before a fix is asked for.
 * What the server stored is read back over HTTP with fetch, or by logging in again.
 */
package com.bradetro.caibian;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bradetro.caibian.activity.AboutActivity;
import com.bradetro.caibian.activity.ContactUsActivity;
import com.bradetro.caibian.activity.DayangActivity;
import com.bradetro.caibian.activity.ImageActivity;
import com.bradetro.caibian.activity.ImagePreviewActivity;
import com.bradetro.caibian.activity.LocationPickerActivity;
import com.bradetro.caibian.activity.LoginActivity;
import com.bradetro.caibian.activity.Medias.ImageCropActivity;
import com.bradetro.caibian.activity.MutiChatActivity;
import com.bradetro.caibian.activity.NewsDetailActivity;
import com.bradetro.caibian.activity.SendSmallVideoActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.activity.TestActivity;
import com.bradetro.caibian.activity.WebActivity;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.UrlManager;
import com.bradetro.caibian.manager.UserManager;
import com.bradetro.caibian.myview.crop.CropImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;



import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SettingTest extends ServerCase {

    /**
     * Reads the whole body at the URL, and try-with-resources closes the stream; an unreachable
     * URL or a failing request throws, which fails the calling test. The tests use it to compare
     * bytes the server holds with local files and to read its JSON.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void logOutClosesTheScreensAndTheNextStartAsksForLogin() throws Exception {
        Phone phone = Newsroom.login("lina");
        // Held before logout so the assertion below can show that logging out destroyed the home
        // screen rather than just covering it.
        Activity home = phone.current();
        phone.tap("设置").tap("退出登录");
        assertEquals(Arrays.asList("退出登录"), phone.toasts());
        assertTrue(phone.current() instanceof LoginActivity);
        assertTrue(home.isDestroyed());
        assertNull(UserManager.getcUser());

        // A fresh launch waits 3000 ms, long enough for the welcome countdown, and must land on
        // login again with no user, so the logout outlived the first phone's screens.
        Phone next = new Phone().launch().waitFor(3000);
        assertTrue(next.current() instanceof LoginActivity);
        assertNull(UserManager.getcUser());
    }

    /**
     * The picker (FileSelectActivity) is started by the avatar's own tap and answers as it does:
     * result 200 with the picked image's path under "data".
     */
    @Test
    public void changeAvatarUploadsThePickedImageAndShowsIt() throws Exception {
        Phone phone = Newsroom.login("lina").tap("设置");
        // A 40 by 30 PNG written to a file; its bytes are the reference for both the local copy
        // under FileUtils.USERICON and the avatar the server hands back.
        File picked = Media.file("avatar.png", Media.picture("png", 40, 30));
        phone.pick("icon", picked.getPath());
        assertEquals(Arrays.asList("上传成功"), phone.nextToasts());
        assertTrue(phone.current() instanceof SettingActivity);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(FileUtils.USERICON).toPath()));

        // the server keeps it: the next login hands it back
        Newsroom.login("lina");
        // After the fresh login the avatar field is a URL, and fetching it must return exactly the
        // uploaded bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(UserManager.getcUser().getAvatar()));
    }

    @Test
    public void avatarWhoseFileIsGoneIsRefusedByTheServer() throws Exception {
        Phone phone = Newsroom.login("lina").tap("设置");
        String before = UserManager.getcUser().getAvatar();
        // A path under the app's external files directory that nothing creates, so the picker
        // hands back a file that does not exist.
        phone.pick("icon", new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.png").getPath());
        assertEquals(Arrays.asList("请选择头像图片"), phone.nextToasts());
        Newsroom.login("lina");
        // Logging in again reloads the user, so an unchanged avatar shows the server kept the old
        // one.
        assertEquals(before, UserManager.getcUser().getAvatar());
    }

    @Test
    public void reportMyLocationShowsItCopiesItAndSavesIt() throws Exception {
        // The geocoder shadow now answers position 40.6574, 109.8403 with this address and the
        // city 包头市.
        HostGeocoder.place(40.6574, 109.8403, "内蒙古自治区包头市昆都仑区钢铁大街", "包头市");
        Phone phone = Newsroom.login("lina").tap("设置").tap("定位").waitFor(1000);
        // The expected dialog text is the address, then the longitude, then the latitude, each on
        // its own line with its label.
        String message = "内蒙古自治区包头市昆都仑区钢铁大街\n经度109.8403\n纬度40.6574";
        assertNotNull(phone.find("当前位置"));
        assertEquals(message, phone.text("message"));
        phone.tap("复制位置");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The fix is also stored as strings in the "live" preferences, under the keys latitude,
        // longtitude, city and mapaddress as spelled here.
        SharedPreferences live = RuntimeEnvironment.getApplication().getSharedPreferences("live", Context.MODE_PRIVATE);
        assertEquals("40.6574", live.getString("latitude", null));
        assertEquals("109.8403", live.getString("longtitude", null));
        assertEquals("包头市", live.getString("city", null));
        assertEquals("内蒙古自治区包头市昆都仑区钢铁大街", live.getString("mapaddress", null));

        // the lead's map of his people (getLocation) has her there
        phone.until(() -> linaOnTheLeadsMap().get("lat").getAsDouble() == 40.6574);
        assertEquals(109.8403, linaOnTheLeadsMap().get("lon").getAsDouble(), 0);
        // No toast was raised along the way, so neither the fix nor the upload reported a failure.
        assertEquals(Collections.emptyList(), phone.toasts());
    }

    /**
     * Fetches the location list as user 101 and returns the entry whose appsuerId is 102, the id
     * this test reads as lina's; it returns null when no entry matches. Checked exceptions are
     * rethrown as AssertionError so the method can be called from the lambda passed to until.
     */
    private static JsonObject linaOnTheLeadsMap() {
        try {
            for (JsonElement e : JsonParser.parseString(new String(fetch(UrlManager.getInstance().getLocation + "?appuserId=101"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("info")) {
                if (e.getAsJsonObject().get("appsuerId").getAsInt() == 102) {
                    return e.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void locationOffFailsAndAHeldFixIsReused() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's location manager shadow switches location off, so the first fix cannot be
        // had and the GPS toast appears.
        shadowOf(manager).setLocationEnabled(false);
        Phone phone = Newsroom.login("lina").tap("设置").tap("定位").waitFor(500);
        assertEquals(Arrays.asList("定位失败,请确认GPS已打开"), phone.toasts());

        // the failed fix is not held: a second tap asks again
        shadowOf(manager).setLocationEnabled(true);
        HostGeocoder.place(40.6, 109.8, "包头市", "包头市");
        phone.tap("定位").waitFor(500);
        // startsWith is enough here, because the message begins with the address 包头市 given to the
        // geocoder.
        assertTrue(phone.text("message").startsWith("包头市"));
        // the phone moves, but the screen keeps and re-sends the fix it holds
        HostGeocoder.place(41.0, 110.0, "别处", "别处");
        // The geocoder now has a new place, yet the message still carries 109.8 and 40.6, which
        // shows the screen reuses its held fix instead of asking again.
        phone.tap("复制位置").tap("定位").waitFor(500);
        assertEquals("包头市\n经度109.8\n纬度40.6", phone.text("message"));
    }

    @Test
    public void clearCacheTellsTheSizeAndDeletesOnlyOnConfirm() throws Exception {
        // The cache folder is emptied first so the 2048-byte file below is all it holds: 2048 /
        // 1024 gives the 2.00KB in the dialog.
        FileUtils.deleteFolderFile(FileUtils.CACHEPATH, true);
        File cached = new File(FileUtils.CACHEPATH, "a/b.tmp");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        Phone phone = Newsroom.login("lina").tap("设置").tap("清除缓存");
        assertEquals("现有缓存文件2.00KB,确认清除缓存文件？", phone.text("message"));
        phone.tap("取消");
        // Cancel leaves the file in place.
        assertTrue(cached.exists());
        phone.tap("清除缓存").tap("确认");
        assertEquals(Arrays.asList("缓存清理成功"), phone.toasts());
        // Confirm removes CACHEPATH itself, not only its content.
        assertFalse(new File(FileUtils.CACHEPATH).exists());
    }

    @Test
    public void aboutAndContactScreens() {
        Phone phone = Newsroom.login("lina").tap("设置").tap("关于");
        assertTrue(phone.current() instanceof AboutActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), phone.text("about_name"));
        // The expected version text is fixed at 1.0, so a version change must update this
        // assertion.
        assertEquals("版本号：1.0", phone.text("about_version"));
        // back returns to the settings screen, and 联系我们 there opens the contact screen.
        phone.back().tap("联系我们");
        assertTrue(phone.current() instanceof ContactUsActivity);
        assertEquals("联系我们", phone.text("top_title"));
        assertTrue(phone.text("contact_text").contains("联系电话"));
    }

    /**
     * Lists the copies the page viewer saved under DCIM/Camera; listFiles returns null when the
     * folder is missing, so an empty array keeps the length checks working.
     */
    private static File[] pageCopies() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void pageProofOfTodayIsDownloadedAndOpened() throws Exception {
        // The folder where the saved page is looked for is created up front.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        Phone phone = Newsroom.login("lina").tap("版面浏览");
        // The page spinner fills asynchronously, so the test polls until it has items before
        // reading the selections.
        phone.until(() -> ((Spinner) phone.find("spinner_page")).getCount() > 0);
        assertTrue(phone.current() instanceof DayangActivity);
        // The date tip starts at today, formatted as yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), phone.text("date_tip"));
        assertEquals("城市日报", ((Spinner) phone.find("spinner_media")).getSelectedItem());
        assertEquals("A01 要闻", ((Spinner) phone.find("spinner_page")).getSelectedItem());
        phone.tap("浏览版面");
        phone.until(() -> pageCopies().length > 0);
        assertEquals(Collections.emptyList(), phone.toasts());
        File[] copies = pageCopies();
        assertEquals(1, copies.length);
        // The saved name is content_ followed by digits and .png; the digits themselves are not
        // checked.
        assertTrue(copies[0].getName().matches("content_\\d+\\.png"));
        String today = phone.text("date_tip");
        // The expected bytes come from the server's image URL template, with its mediaCode,
        // dateTime, parkName and editionCode placeholders replaced by csrb, the shown date, the
        // encoded page name and 01.
        assertArrayEquals(fetch(UrlManager.getInstance().getImageUrl.replace("mediaCode", "csrb").replace("dateTime", today)
                .replace("parkName", "A%E5%8F%A0").replace("editionCode", "01")), Files.readAllBytes(copies[0].toPath()));
    }

    @Test
    public void pageProofEditionsFollowTheMediaAndAMissingPageFails() throws Exception {
        Phone phone = Newsroom.login("lina").tap("版面浏览");
        Spinner pages = (Spinner) phone.find("spinner_page");
        // The first media offers three pages; selecting the second media reloads the list to two,
        // the second of which is 05 社会.
        phone.until(() -> pages.getCount() == 3);
        ((Spinner) phone.find("spinner_media")).setSelection(1);
        phone.until(() -> pages.getCount() == 2);
        assertEquals("05 社会", pages.getItemAtPosition(1));

        // a date to come has no page
        phone.tap("选择日期");
        // 5 January one year ahead is a date with no page; it is typed into the date picker as
        // year-01-05.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        phone.type("datePickerView", next.get(Calendar.YEAR) + "-01-05");
        phone.tap("确定");
        assertEquals(next.get(Calendar.YEAR) + "-01-05", phone.text("date_tip"));
        phone.tap("浏览版面");
        assertEquals(Arrays.asList("下载失败，可能未找到资源或网络迟钝"), phone.nextToasts());
        // The failed download leaves no file in the camera folder.
        assertEquals(0, pageCopies().length);
    }

    @Test
    public void screensThatNeedNoInput() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, opening the location picker raises the same GPS toast as the settings
        // screen.
        shadowOf(manager).setLocationEnabled(false);
        Phone phone = Newsroom.login("lina").tap("位置选择").waitFor(200);
        assertTrue(phone.current() instanceof LocationPickerActivity);
        assertEquals(Arrays.asList("定位失败,请确认GPS已打开"), phone.toasts());
        // with location on, a fix comes from the network provider the screen asks for
        shadowOf(manager).setLocationEnabled(true);
        HostGeocoder.place(40.6, 109.8, "包头市", "包头市");
        // After backing out and reopening with location on and a place set, no toast appears.
        phone.back().tap("位置选择").waitFor(200);
        assertEquals(Collections.emptyList(), phone.toasts());
        phone.back().tap("新闻详情");
        assertTrue(phone.current() instanceof NewsDetailActivity);
        // The news detail screen loads a fixed article address, read here from the WebView
        // shadow's last loaded URL.
        assertEquals("http://tech.ifeng.com/a/20181102/45208172_0.shtml?_zbs_firefox", shadowOf((WebView) phone.find("web")).getLastLoadedUrl());
        phone.back().tap("测试");
        assertTrue(phone.current() instanceof TestActivity);
        assertNotNull(phone.find("name"));
        phone.back().tap("小视频");
        assertTrue(phone.current() instanceof SendSmallVideoActivity);

        // multi-party room: joining before one is created does nothing
        phone.back().tap("多人视频").tap("加入房间").waitFor(200);
        assertTrue(phone.current() instanceof MutiChatActivity);
        assertEquals(Collections.emptyList(), phone.toasts());
        // Create, join and back each raise one toast, in the order 创建成功, 加入成功, 退出成功, and back
        // leaves the room screen for MainActivity.
        phone.tap("创建房间").waitFor(200).tap("加入房间").waitFor(200).back().waitFor(200);
        assertEquals(Arrays.asList("创建成功", "加入成功", "退出成功"), phone.toasts());
        assertTrue(phone.current() instanceof MainActivity);
        // the room created, it is joined again without creating it
        phone.tap("多人视频").tap("加入房间").waitFor(200);
        // The room made earlier is still known on reopening, so joining now succeeds without
        // creating it again.
        assertEquals(Arrays.asList("加入成功"), phone.toasts());
    }

    @Test
    public void viewersShowWhatTheyAreGiven() throws Exception {
        File image = Media.file("view.png", Media.picture("png", 40, 30));
        // The URL points at the server's avatar for user 101; once it loads, the viewer shows
        // imageView and has no progress view.
        Phone phone = new Phone().start(WebActivity.class, "url", "http://127.0.0.1:" + server.getPort() + "/viscms/upload/avatar/101.png");
        phone.until(() -> phone.find("imageView") != null);
        assertNull(phone.find("progress"));
        phone.start(ImagePreviewActivity.class, "path", image.getPath());
        phone.until(() -> phone.find("pro") == null);
        assertNotNull(((ImageView) phone.find("img")).getDrawable());
        // ImageActivity takes the File itself under data, while the preview and crop screens take
        // its path.
        phone.start(ImageActivity.class, "data", image);
        phone.until(() -> ((ImageView) phone.find("photo_view")).getDrawable() != null);
        // left_back closes the image screen and returns to the preview started before it.
        phone.tap("left_back");
        assertTrue(phone.current() instanceof ImagePreviewActivity);
        phone.start(ImageCropActivity.class, "data", image.getPath());
        // The crop view has an image to crop as soon as the screen starts with the path.
        assertNotNull(((CropImageView) phone.find("crop")).getCroppedImage());
    }

    @Test
    public void webViewerClosesForNoImageAndSaysWhenItCannotLoad() {
        // The server has no file at this path, so the viewer toasts 无法加载资源 and stays open.
        Phone phone = new Phone().start(WebActivity.class, "url", "http://127.0.0.1:" + server.getPort() + "/nothing.png");
        assertEquals(Arrays.asList("无法加载资源"), phone.nextToasts());
        assertTrue(phone.current() instanceof WebActivity);
        // JSON and no url at all close at once
        phone.back().start(WebActivity.class, "url", "{\"a\":1}");
        assertNull(phone.current());
        phone.start(WebActivity.class);
        assertNull(phone.current());
    }
}
