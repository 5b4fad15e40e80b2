/*
 * Drives the live-stream screens through a Phone against the ServerCase server, checking the
 * current activity, the shown texts and the toasts after each step. Most tests start from list.
 * open reaches a row's picture through row, which scrolls the list one position at a time, and
 * press picks the Button among views that share a text. Each step acts on the screen the previous
 * one left, and the server keeps what earlier steps created, so a refresh shows streams that were
 * started, ended or cancelled before it.
 */
package com.bradetro.caibian;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bradetro.caibian.activity.LiveListActivity;
import com.bradetro.caibian.activity.PreviewLivingActivity;
import com.bradetro.caibian.activity.StartLivingActivity;
import com.bradetro.caibian.activity.StartLivingLateActivity;
import com.bradetro.caibian.bean.LivingInfo;
import com.rentelin.living.ui.LiveActivity;
import com.rentelin.living.ui.LiveStreamingActivity;
import com.rentelin.living.ui.StartActivity;
import com.rentelin.living.ui.VodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live streams against the server's seed: 8 replays, one live (王强), a booking of zhangwei's and
 * a booking of lina's, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends ServerCase {

    @Test
    public void listIsPagedAndRefreshedAndEachKindOpens() throws Exception {
        Phone phone = list("lina");
        RecyclerView rec = phone.current().findViewById(R.id.rec);
        // The seed holds 8 replays, 1 live and 2 bookings, 11 rows in all, and the first load
        // shows 10 of them.
        assertEquals(10, rec.getAdapter().getItemCount());
        assertEquals("预直播", phone.text("tag_text"));

        // Scrolling to position 9, the last loaded row, loads the next page, which holds the one
        // remaining row.
        rec.smoothScrollToPosition(9);
        phone.waitFor(2000);
        assertEquals(11, rec.getAdapter().getItemCount());
        // A pull to refresh starts over from the first page, so the count drops back to 10.
        phone.pull().waitFor(1000);
        assertEquals(10, rec.getAdapter().getItemCount());

        open(phone, "市民文化节开幕式现场");
        assertTrue(phone.current() instanceof LiveActivity);
        // The state line ends with the stream's address, and \d+ lets the port be whichever one
        // the server got.
        assertTrue(phone.text("state"), phone.text("state").matches(".*http://127.0.0.1:\\d+/live/cid\\w+\\.flv"));
        phone.back();
        open(phone, "夏季招聘会回放");
        assertTrue(phone.current() instanceof VodActivity);
        assertTrue(phone.text("state"), phone.text("state").matches(".*http://127.0.0.1:\\d+/viscms/upload/live/cid\\w+\\.mp4"));
        phone.back();
        // A booking of zhangwei's, opened by lina, only raises a toast and leaves the list
        // showing, while her own booking below opens its preview.
        open(phone, "钢铁大街夜市探访");
        assertEquals(Arrays.asList("直播暂未开始"), phone.toasts());
        open(phone, "李娜的新书发布会");
        assertTrue(phone.current() instanceof PreviewLivingActivity);
        assertEquals("李娜的新书发布会", phone.text("title"));
    }

    @Test
    public void liveStartedNowStreamsAndShowsAsReplayOnceEnded() throws Exception {
        Phone phone = list("lina");
        phone.tap("发起直播").tap("立即直播");
        phone.type("live_title", "晚间新闻直播间");
        press(phone, "开始直播");
        phone.waitFor(1000);
        assertTrue(phone.current() instanceof LiveStreamingActivity);
        assertEquals("直播中 HIGH 4:3", phone.text("state"));
        // Ending the stream raises one toast and goes back to the list, and the pull then shows
        // the new stream first, now tagged as a replay.
        phone.tap("结束直播").waitFor(1000);
        assertEquals(Arrays.asList("直播已结束"), phone.toasts());
        assertTrue(phone.current() instanceof LiveListActivity);
        phone.pull().waitFor(1000);
        assertEquals("晚间新闻直播间", phone.text("title"));
        assertEquals("直播回放", phone.text("tag_text"));
    }

    @Test
    public void bookedStreamShowsAsBookedWithItsHourOnTheClock() throws Exception {
        Phone phone = list("lina");
        phone.tap("发起直播").tap("预约直播");
        assertTrue(phone.current() instanceof StartLivingLateActivity);
        phone.type("live_title", "周末文化沙龙直播").tap("开始时间");
        // The first choice, 13:00, is replaced by 14:05 through a second pass of the picker, so
        // two countdowns could have been started.
        phone.type("timepicker", "13:00");
        phone.tap("sure").waitFor(500).tap("开始时间");
        phone.type("timepicker", "14:05");
        phone.tap("sure").waitFor(100);
        String left = phone.text("time");
        assertTrue(left.endsWith("后开始直播"));
        // one countdown runs: the first choice's no longer rewrites the label
        assertEquals(left, phone.waitFor(500).text("time"));
        phone.pick("预告图片", cover().getPath());
        assertEquals("cover.png", phone.text("preview"));
        phone.tap("确定").waitFor(1000);
        assertEquals(Arrays.asList("预直播生成成功"), phone.toasts());

        // Back on the list, the refresh shows the new booking first, with the booking tag.
        phone.back();
        phone.pull().waitFor(1000);
        assertEquals("周末文化沙龙直播", phone.text("title"));
        assertEquals("预直播", phone.text("tag_text"));
        // 24-hour clock: 14:05 is not shown as 02时05分
        assertTrue(phone.text("time").endsWith("14时05分直播开始"));
    }

    @Test
    public void bookingIsStartedFromItsPreviewOrCancelled() throws Exception {
        Phone phone = list("lina");
        open(phone, "李娜的新书发布会");
        phone.waitFor(1000);
        // The seeded booking's countdown reads in hours, minutes and seconds, and the seconds are
        // left free because they tick during the wait.
        assertTrue(phone.text("time").matches("19时-59分-\\d+秒"));
        phone.tap("进入直播").waitFor(1000);
        assertTrue(phone.current() instanceof LiveStreamingActivity);
        phone.tap("结束直播").waitFor(1000);
        phone.pull().waitFor(1000);
        assertEquals("李娜的新书发布会", phone.text("title"));
        assertEquals("直播回放", phone.text("tag_text"));

        // A fresh Phone logged in as zhangwei, the owner of the other booking, who can cancel it.
        phone = list("zhangwei");
        open(phone, "钢铁大街夜市探访");
        phone.tap("取消直播").waitFor(1000);
        assertEquals(Arrays.asList("预直播已取消"), phone.toasts());
        assertTrue(phone.current() instanceof LiveListActivity);
        phone.pull().waitFor(1000);
        // row scrolls through every position before giving up, so null means that no row has the
        // title after the refresh.
        assertNull(row(phone, "钢铁大街夜市探访"));
        // the closed previews' countdowns end without starting anything
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(31));
        phone.waitFor(1000);
        assertEquals(Collections.emptyList(), phone.toasts());
        assertTrue(phone.current() instanceof LiveListActivity);

        // a preview without its booking has nothing to cancel
        phone.start(PreviewLivingActivity.class, "data", new LivingInfo()).tap("取消直播");
        assertTrue(phone.current() instanceof PreviewLivingActivity);
    }

    @Test
    public void testPushScreenNeedsATitleThenStreams() {
        Phone phone = Newsroom.login("lina").tap("直播推流");
        assertTrue(phone.current() instanceof StartActivity);
        press(phone, "开始直播");
        assertEquals(Arrays.asList("请输入直播标题"), phone.toasts());
        phone.type("title", "测试推流");
        press(phone, "开始直播");
        assertTrue(phone.current() instanceof LiveStreamingActivity);
        assertEquals("直播中 HIGH 4:3", phone.text("state"));
        phone.tap("结束直播").waitFor(1000);
        // the server knows no live at the test push address: its refusal shows
        assertEquals(Arrays.asList("直播不存在"), phone.toasts());
        assertTrue(phone.current() instanceof StartActivity);
    }

    @Test
    public void startNowChecksTheTitle() {
        Phone phone = list("lina");
        phone.tap("发起直播").tap("立即直播");
        press(phone, "开始直播");
        // A 3-character title and a 51-character title both get the length toast, so the accepted
        // length lies between them.
        press(phone.type("live_title", "短标题"), "开始直播");
        press(phone.type("live_title", String.join("", Collections.nCopies(51, "长"))), "开始直播");
        assertEquals(Arrays.asList("请输入直播标题", "直播标题长度错误", "直播标题长度错误"), phone.toasts());
        assertTrue(phone.current() instanceof StartLivingActivity);
    }

    @Test
    public void bookingChecksTitleTimeAndCover() throws Exception {
        Phone phone = list("lina");
        phone.tap("发起直播").tap("预约直播");
        // Each tap of 确定 checks one thing more: an empty title, a short title, then a good title
        // without a time.
        phone.tap("确定");
        phone.type("live_title", "短标题").tap("确定");
        phone.type("live_title", "周末文化沙龙直播").tap("确定");
        // the picker opens on the current minute, taken as today, a moment ago
        Calendar now = Calendar.getInstance();
        // Confirming the picker at once keeps the current minute, which has already begun, so it
        // is still refused as a time.
        phone.tap("开始时间").tap("sure").tap("确定");
        assertEquals(Arrays.asList("请输入直播标题", "直播标题长度错误", "请选择正确的直播时间", "请选择正确的直播时间"), phone.toasts());

        phone.tap("开始时间");
        // Two hours ahead, wrapped at midnight, with the minute unpadded: at 23:05 this types 1:5.
        phone.type("timepicker", (now.get(Calendar.HOUR_OF_DAY) + 2) % 24 + ":" + now.get(Calendar.MINUTE));
        phone.tap("sure").tap("确定");
        assertEquals(Arrays.asList("请上传直播封面"), phone.toasts());
        // a picked file that is gone is not sent, and the server asks for the cover
        phone.pick("预告图片", new File(cover().getParent(), "gone.png").getPath());
        phone.tap("确定").waitFor(1000);
        assertEquals(Arrays.asList("请上传直播封面", "请求数据失败"), phone.toasts());
    }

    /** Logs in and opens the live list. */
    private static Phone list(String user) {
        Phone phone = Newsroom.login(user);
        phone.tap("直播").waitFor(1000);
        assertTrue(phone.current() instanceof LiveListActivity);
        return phone;
    }

    /** Scrolls the list until a row shows this title; null when none does. */
    private static View row(Phone phone, String title) {
        RecyclerView rec = phone.current().findViewById(R.id.rec);
        // Each pass scrolls one position further and waits 100 ms for the rows to lay out. The
        // loop stops at the first match or after the last position.
        for (int i = 0; phone.find(title) == null && i < rec.getAdapter().getItemCount(); i++) {
            rec.scrollToPosition(i);
            phone.waitFor(100);
        }
        return phone.find(title);
    }

    /** Taps the picture of the row with this title. */
    private static void open(Phone phone, String title) {
        View row = row(phone, title);
        // The matched view is the title text, and climbing its parents finds the enclosing row
        // that holds the picture.
        while (row.findViewById(R.id.preview_img) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.preview_img).performClick();
        phone.settle();
    }

    /** Taps the button showing this text (the title bar may show the same text). */
    private static void press(Phone phone, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // across the whole window.
        phone.current().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static File cover() throws Exception {
        // Four bytes that begin a PNG header, enough for a file named cover.png to be picked and
        // shown by its name.
        return Media.file("cover.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }
}
