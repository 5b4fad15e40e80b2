/*
 * Robolectric tests of the task flow between users, against the newsroom server that ServerCase
 * starts: listing a user's tasks by state, accepting, replying and completing, handing tasks out
 * from the list and the map, leads dispatching to subordinates, paging, video calls and pushes.
 * Other users' actions are made by calling the server's frontAPI directly through call and
 * release, while Phone drives the device under test. await collects toasts into the shared toasts
 * list and polls until a text shows as a toast or in a view. page and shown read the text of one
 * tab among MytaskActivity's fragments.
 */
package com.bradetro.caibian;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetro.caibian.activity.LeadTaskDetailActivity;
import com.bradetro.caibian.activity.MytaskActivity;
import com.bradetro.caibian.activity.SendTaskActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.activity.TaskDetailActivity;
import com.bradetro.caibian.im.VideoChatActivity;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends ServerCase {
    /**
     * A task the server already holds for wangqiang when each test starts; the tests find it on
     * his 未回复 page.
     */
    private static final String SEED_TASK = "采访市民文化节开幕式";
    /**
     * Toasts that await has seen but not yet matched; JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> toasts = new ArrayList<>();

    @Test
    public void myTasksAreListedByState() throws Exception {
        release("101", "103", "补拍夜景照片");
        // taskId=2 is the task released on the line above; replying 收到 with type=1 moves it to his
        // 进行中 page, as the checks below expect.
        call("receiveTask", "taskId=2&type=1&content=" + URLEncoder.encode("收到", "UTF-8"));
        Phone phone = Newsroom.login("wangqiang").tap("我的任务");
        await(phone, SEED_TASK);
        // Page 0 is the tab shown first, holding 未回复 tasks; page 1 is read after tapping 进行中.
        assertTrue(shown(page(phone, 0)).contains("未回复"));
        assertFalse(shown(page(phone, 0)).contains("补拍夜景照片"));
        phone.tap("进行中");
        await(phone, "补拍夜景照片");
        // Because shown puts | after each text view, this match means the task text sits in its
        // own view, followed directly by a view starting with 发布时间:.
        assertTrue(shown(page(phone, 1)).contains("补拍夜景照片|发布时间:"));
        assertTrue(shown(page(phone, 1)).contains("回复时间:"));
        assertFalse(shown(page(phone, 1)).contains(SEED_TASK));
    }

    @Test
    public void aTaskReleasedAfterTheListShowedAppearsOnPull() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("我的任务");
        await(phone, SEED_TASK);
        release("101", "103", "补拍夜景照片");
        // Half a second later the new task is still absent, because the list reloads only on pull.
        assertNull(phone.waitFor(500).find("补拍夜景照片"));
        phone.pull();
        await(phone, "补拍夜景照片");
    }

    @Test
    public void aTaskIsAcceptedRepliedToAndCompleted() throws Exception {
        final Phone phone = Newsroom.login("wangqiang").tap("我的任务");
        await(phone, SEED_TASK);
        phone.tap(SEED_TASK);
        assertTrue(phone.current() instanceof TaskDetailActivity);
        assertTrue(phone.find("确认接受任务?") != null);

        // finish accepts the task; the detail then shows the acceptance stamp and asks whether the
        // task is complete.
        phone.tap("finish");
        await(phone, "成功接受任务");
        assertTrue(phone.find("用户王强于北京时间") != null);
        assertTrue(phone.find("确认任务已完成?") != null);

        // The reply entered through edit completes the task, and finish disappears afterwards.
        phone.tap("edit").type("info", "稿件已交，请审阅").tap("确定");
        await(phone, "任务完成");
        assertTrue(phone.find("稿件已交，请审阅") != null);
        assertNull(phone.find("finish"));

        phone.back();
        // Back on the list, the seed task leaves 未回复 and then shows on 已完成 with its 完成时间.
        phone.until(() -> !shown(page(phone, 0)).contains(SEED_TASK));
        phone.tap("已完成");
        await(phone, "完成时间:");
        assertTrue(shown(page(phone, 2)).contains(SEED_TASK));
    }

    @Test
    public void aTaskHandedOutReachesTheReceiversList() throws Exception {
        Phone phone = Newsroom.login("zhangwei").tap("我的任务").tap("安排任务");
        await(phone, "王强");
        phone.tap("王强").tap("安排任务");
        phone.type("info", "拍摄地铁开通仪式");
        // The due date is tomorrow, and 确定 sends the task.
        pickDate(phone, 1);
        phone.tap("确定");
        await(phone, "发布成功");
        // a second popup starts with no day chosen
        phone.tap("王强").tap("安排任务").type("info", "再拍一组").tap("确定");
        await(phone, "请选择任务完成时间");

        Phone receiver = Newsroom.login("wangqiang").tap("我的任务");
        await(receiver, "拍摄地铁开通仪式");
    }

    @Test
    public void aLeadDispatchesAReceivedTaskOnceToASubordinate() throws Exception {
        // User 102 gives zhangwei, user 101, a task, which opens in the lead's detail screen.
        release("102", "101", "两会专题报道");
        Phone phone = Newsroom.login("zhangwei").tap("我的任务");
        await(phone, "两会专题报道");
        phone.tap("两会专题报道");
        assertTrue(phone.current() instanceof LeadTaskDetailActivity);
        // tapped twice before the list comes: one popup, closed by the dispatch
        phone.tap("安排人员").tap("安排人员");
        await(phone, "陈杰");
        phone.tap("陈杰");
        await(phone, "安排成功");
        assertNull(phone.find("关闭"));
        // 陈杰 then shows in the detail's list of people on the task.
        await(phone, "陈杰");

        // the same subordinate a second time: refused, the list stays open
        phone.tap("安排人员");
        await(phone, "关闭");
        phone.tap("陈杰");
        await(phone, "安排失败");
        assertTrue(phone.find("关闭") != null);

        // the lead's task follows the sub-task (id 3): 进行中 once accepted, 已完成 once complete
        call("receiveTask", "taskId=3&type=1");
        Phone lead = Newsroom.login("zhangwei").tap("我的任务").tap("进行中");
        lead.until(() -> shown(page(lead, 1)).contains("两会专题报道"));
        lead.tap("两会专题报道");
        await(lead, "已接收");
        call("receiveTask", "taskId=3&type=0");
        Phone done = Newsroom.login("zhangwei").tap("我的任务").tap("已完成");
        done.until(() -> shown(page(done, 2)).contains("两会专题报道"));
    }

    @Test
    public void aTaskTheServerRefusesKeepsItsPopupOnTheListAndTheMap() throws Exception {
        // 王强 works on site 1 only: on 晚报新媒体 the server refuses his tasks
        Phone phone = Newsroom.login("zhangwei").start(SettingActivity.class).tap("切换站点");
        phone.until("晚报新媒体").tap("晚报新媒体");
        phone.back().back().tap("我的任务").tap("安排任务");
        await(phone, "王强");
        phone.tap("王强").tap("安排任务").type("info", "拍摄地铁开通仪式");
        pickDate(phone, 1);
        phone.tap("确定");
        await(phone, "发布失败");
        // After the refusal the popup is still open and still holds the typed content.
        assertTrue(phone.find("拍摄地铁开通仪式") != null);

        // The same refusal through the map: 取消 closes the list popup, then 位置 opens the map, where
        // 王强's marker leads to the task popup.
        phone.tap("取消").back().back().tap("位置").tap("王强").tap("安排任务").tap("任务");
        phone.type("info", "航拍黄河湿地");
        pickDate(phone, 2);
        phone.tap("确定");
        await(phone, "发布失败");
        assertTrue(phone.find("航拍黄河湿地") != null);
    }

    @Test
    @Config(qualifiers = "w412dp-h320dp")
    public void aSubTaskAssignedBelowAFinishedOneShowsNotYetReceived() throws Exception {
        // Task 2 gets three sub-tasks, for users 103, 104 and 105; completing taskId=3 gives the
        // list a finished first row.
        release("102", "101", "两会专题报道");
        for (String sub : new String[]{"103", "104", "105"}) {
            call("releaseTwoTask", "appuserId=" + sub + "&taskId=2");
        }
        call("receiveTask", "taskId=3&type=0");
        Phone phone = Newsroom.login("zhangwei").tap("我的任务").tap("进行中");
        phone.until(() -> shown(page(phone, 1)).contains("两会专题报道"));
        phone.tap("两会专题报道");
        await(phone, "王强");
        // the short screen shows one row at a time, so the finished first row's view comes back
        // for a later one
        phone.scroll("rec").tap("安排人员");
        await(phone, "李娜");
        phone.tap("李娜");
        await(phone, "安排成功");
        phone.scroll("rec");
        // The row now showing 李娜 must read 未接收 and 未完成, not the finished state of the row whose
        // view it reuses.
        assertEquals("李娜", phone.text("username"));
        assertEquals("未接收", phone.text("jieshou_tv"));
        assertEquals("未完成", phone.text("wancheng_tv"));
    }

    @Test
    public void myReleasedTasksOpenReadOnly() throws Exception {
        // zhangwei's 我的发布 list shows the seed task he released, still 未回复.
        Phone phone = Newsroom.login("zhangwei").tap("我的任务").tap("安排任务").tap("我的发布");
        await(phone, SEED_TASK);
        assertTrue(phone.find("未回复") != null);
        phone.tap(SEED_TASK);
        assertTrue(phone.current() instanceof TaskDetailActivity);
        // Opened by its sender, the detail waits for the receiver and offers neither finish nor
        // edit.
        assertTrue(phone.find("等待对方确认接受任务!") != null);
        assertNull(phone.find("finish"));
        assertNull(phone.find("edit"));
    }

    @Test
    public void aColleaguesMarkerOnTheMapLeadsToTheTaskPopup() throws Exception {
        // On the map, tapping 王强's marker opens the action dialog; 安排任务 and then 任务 open the task
        // popup.
        Phone phone = Newsroom.login("zhangwei").tap("位置");
        phone.tap("王强");
        assertTrue(phone.find("请选择操作您的操作！") != null);
        phone.tap("安排任务");
        phone.tap("任务");
        phone.type("info", "航拍黄河湿地");
        pickDate(phone, 2);
        // Takes the date and hour of sending with HH, SimpleDateFormat's 24-hour field, so 15:20
        // gives ...15: rather than 03:. It is taken just before 确定 so that it matches the stamp
        // the list shows.
        String sent = new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date());
        phone.tap("确定");
        await(phone, "发布成功");
        phone.tap("王强");
        // A second popup opened from the marker also starts with no date, so 确定 is refused.
        phone.tap("安排任务").tap("任务").type("info", "再拍一组").tap("确定");
        await(phone, "请选择任务完成时间");

        phone.back();
        phone.tap("我的任务").tap("安排任务").tap("我的发布");
        await(phone, "航拍黄河湿地");
        // the send time is stamped on the 24-hour clock
        assertTrue(phone.find("发布时间:" + sent) != null);
    }

    @Test
    public void aColleagueIsVideoCalledAndHungUp() throws Exception {
        Phone phone = Newsroom.login("zhangwei").tap("我的任务").tap("安排任务");
        await(phone, "王强");
        // 视频聊天 in the colleague's dialog opens a call to wangqiang, and 挂断 returns to the
        // task-sending screen.
        phone.tap("王强").tap("视频聊天");
        assertTrue(phone.current() instanceof VideoChatActivity);
        await(phone, "与 wangqiang 通话中");
        phone.tap("挂断");
        assertTrue(phone.current() instanceof SendTaskActivity);
    }

    @Test
    public void anIncomingCallIsAnsweredOrRefusedAndIgnoredDuringAPhoneCall() throws Exception {
        Phone phone = Newsroom.login("lina");
        // After ring, the test waits for the invitation dialog that names the caller.
        AVChatManager.getInstance().ring("zhangwei");
        await(phone, "zhangwei邀请您加入聊天？");
        phone.tap("接听");
        assertTrue(phone.current() instanceof VideoChatActivity);
        await(phone, "与 zhangwei 通话中");
        phone.tap("挂断");
        assertTrue(phone.current() instanceof MainActivity);

        AVChatManager.getInstance().ring("wangqiang");
        await(phone, "wangqiang邀请您加入聊天？");
        phone.tap("拒绝");
        assertTrue(phone.current() instanceof MainActivity);
        // Refusing leaves no 收到来电 dialog behind.
        assertNull(phone.find("收到来电"));

        // While the phone state is ringing, a call from chenjie brings no dialog; the state is set
        // back to idle before the next part.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        AVChatManager.getInstance().ring("chenjie");
        phone.waitFor(500);
        assertNull(phone.find("收到来电"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        // logged out and in again, a call brings one dialog
        phone.tap("设置").tap("退出登录");
        // After logout and a new login, one call must bring exactly one dialog, so refusing it
        // leaves none.
        phone = Newsroom.login("lina");
        AVChatManager.getInstance().ring("zhaomin");
        await(phone, "zhaomin邀请您加入聊天？");
        phone.tap("拒绝");
        assertNull(phone.find("收到来电"));
    }

    @Test
    public void anOpenedPushShowsMyTasks() throws Exception {
        Phone phone = Newsroom.login("lina");
        // A push opened with cn.jpush.android.EXTRA holding myKey task lands on the task list.
        phone.push("cn.jpush.android.EXTRA", "{\"myKey\":\"task\"}").waitFor(200);
        assertTrue(phone.current() instanceof MytaskActivity);
    }

    @Test
    public void emptyReplyMissingContentAndPastFinishDateAreRefused() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("我的任务");
        await(phone, SEED_TASK);
        // Confirming an empty reply is refused with 请输入回复内容！.
        phone.tap(SEED_TASK).tap("edit").tap("确定");
        await(phone, "请输入回复内容！");
        phone.tap("取消").back();

        phone.tap("安排任务");
        await(phone, "张伟");
        // In the hand-out popup, 确定 is refused in turn with nothing typed, with content but no
        // date, and with yesterday's date; the popup stays open with its 设置完成时间 button.
        phone.tap("张伟").tap("安排任务").tap("确定");
        await(phone, "请输入任务内容！");
        phone.type("info", "校对晚报版面").tap("确定");
        await(phone, "请选择任务完成时间");
        pickDate(phone, -1);
        await(phone, "请设置正确完成时间");
        assertTrue(phone.find("设置完成时间") != null);
    }

    @Test
    @Config(qualifiers = "w800dp-h1800dp")
    public void pagingStopsWithNoMoreWhenAPageComesBackEmpty() throws Exception {
        // The first page holds 10 of the 12 tasks.
        Phone phone = twelveTasks();
        final RecyclerView list = (RecyclerView) page(phone, 0).findViewById(R.id.rec);
        assertEquals(10, list.getAdapter().getItemCount());

        // The first scroll to the bottom loads page 2, which has 2 tasks, for 12 in all; the next
        // one gets an empty page, which raises 没有更多了！ and adds nothing.
        phone.scroll("rec");
        phone.until(() -> list.getAdapter().getItemCount() == 12);
        phone.scroll("rec");
        await(phone, "没有更多了！");
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w800dp-h1800dp")
    public void anAnswerOnItsWayIsNeitherKeptPastARefreshNorAskedForTwice() throws Exception {
        Phone phone = twelveTasks();
        // a pull while page 2's answer waits for the main thread shows page 1 alone
        RecyclerView list = drag(page(phone, 0));
        Thread.sleep(1000);
        // The pull refreshes before that answer is handled, and 10 rows afterwards show the stale
        // page 2 was dropped.
        phone.pull().waitFor(1000);
        assertEquals(10, list.getAdapter().getItemCount());
        // a second drag at the bottom while page 2's answer waits is told to wait, as the first
        // drag is as it ends; page 2 is asked for once
        phone.toasts();
        drag(page(phone, 0));
        Thread.sleep(1000);
        drag(page(phone, 0));
        phone.waitFor(1000);
        // Three 加载中... toasts, and 12 rows: the 10 of page 1 plus the 2 of page 2, added once.
        assertEquals(Collections.nCopies(3, "加载中..."), phone.toasts());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /**
     * Eleven more tasks for wangqiang than the seed's one, shown on his 未回复 page.
     */
    private Phone twelveTasks() throws Exception {
        // i runs from 1 to 11, so the last task released, and the one awaited, is 外采任务11.
        for (int i = 1; i <= 11; i++) {
            release("101", "103", "外采任务" + i);
        }
        Phone phone = Newsroom.login("wangqiang").tap("我的任务");
        await(phone, "外采任务11");
        return phone;
    }

    /**
     * A finger drags the page's list up and rests before it lifts (no fling), with nothing the
     * phone has been handed meanwhile run.
     */
    private static RecyclerView drag(View page) {
        RecyclerView list = page.findViewById(R.id.rec);
        // All events share the down time t; y moves from 1500 up to 100 within 20 ms, then holds
        // at 100 for 480 ms, so the lift carries no velocity.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 1400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, 100, 100, 0));
        return list;
    }

    /**
     * Waits until a view or a toast shows text; fails otherwise.
     */
    private void await(final Phone phone, final String text) {
        phone.until(() -> {
            // Each poll moves new toasts into the list; remove takes only one copy of the text, so
            // a toast matched here is not matched again, and other toasts wait for a later await.
            toasts.addAll(phone.toasts());
            return toasts.remove(text) || phone.find(text) != null;
        });
    }

    /**
     * Another user releases a task, as their phone would.
     */
    private void release(String from, String to, String content) throws Exception {
        // finishTime is now plus 86400000 ms, which is one day, on site 1, and the content is
        // URL-encoded as UTF-8.
        call("releaseTask", "releaseId=" + from + "&receiveId=" + to + "&siteId=1&finishTime="
                + (System.currentTimeMillis() + 86400000L) + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    private void call(String endpoint, String query) throws Exception {
        // The frontAPI path on the test server's port; the body is read to the end and dropped,
        // and a failing request throws out of the test.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/viscms/visadmin/viscms/frontAPI/" + endpoint + "?" + query);
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    private static View page(Phone phone, int index) {
        // As the tests use them, fragment indexes 0 to 2 are the 未回复, 进行中 and 已完成 tabs.
        return ((MytaskActivity) phone.current()).fragments.get(index).getView();
    }

    private static String shown(View view) {
        // A TextView, including buttons and edit boxes, gives its text plus |; a ViewGroup joins
        // its children's text depth first, and any other view gives nothing. A row holding 补拍夜景照片
        // and 发布时间:10:00 reads 补拍夜景照片|发布时间:10:00|.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Taps the task popup's 设置完成时间 and sets today plus days.
     */
    private static void pickDate(Phone phone, int days) {
        phone.tap("设置完成时间");
        // days counts from today, so 1 is tomorrow and -1 is yesterday; the date is typed as
        // yyyy-MM-dd and confirmed with OK.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        phone.type("datePicker", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())).tap("OK");
    }

    private static void phoneState(String state) {
        // Sends the system phone-state broadcast with EXTRA_STATE set, in the form the telephony
        // service uses for a call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
    }
}
