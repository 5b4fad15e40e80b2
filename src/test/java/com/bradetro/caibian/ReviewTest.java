/*
 * Drives the app's screens under Robolectric against the ServerCase test server to cover an
 * author's submission lists, a reviewer's decisions and the revision of returned articles and
 * videos. The helpers submit and decide post the server's own forms straight over HTTP to set up
 * data, and each test then logs in as an author or reviewer and checks lists, previews, toasts and
 * the screen left open. The author field is shared state read by submit, and one test changes it
 * before submitting so that its item belongs to another user. Because ids follow the order of
 * submit calls, each test can name its items in decide without reading them back.
 */
package com.bradetro.caibian;

import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.bradetro.caibian.activity.ChckerActivity;
import com.bradetro.caibian.activity.CheckDetailActivity;
import com.bradetro.caibian.activity.DraftActivity;
import com.bradetro.caibian.activity.NewsPreviewActivity;
import com.bradetro.caibian.activity.PreviewActivity;
import com.bradetro.caibian.activity.PreviewUpdateActivity;
import com.bradetro.caibian.activity.SendVideoRetryActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.activity.VideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My submissions, reviews, and revising a returned article or video. Submissions are made through the
 * server's addContent.jspx (the submitting screens are another job); decisions that only set the
 * stage go through checkContent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends ServerCase {
    /**
     * One client serves every post; responses are closed unread because the tests only need the
     * server's stored state.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * The userName sent with each submission; a test logs in as this same user to see its items
     * under 我的投稿.
     */
    private String author = "wangqiang";

    /** author sends an item to lina (102) on site 1; ids are given in order from 1001. */
    private void submit(String title, String type, File... files) throws IOException {
        // Every submission targets site 1 and reviewer 102 with display author 王强, and its body is
        // the title plus a fixed suffix, so only title, type and files vary between calls.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title).addFormDataPart("siteId", "1").addFormDataPart("content", title + "的正文")
                .addFormDataPart("keyWord", "").addFormDataPart("author", "王强").addFormDataPart("userName", author)
                .addFormDataPart("userId", "102").addFormDataPart("type", type);
        // Files keep the order they were passed in, so a.png is uploaded before b.png.
        for (int i = 0; i < files.length; i++) {
            // Type "5" items (the videos here) put each file under the single part name "file";
            // other types number their parts, so two pictures on a type "1" item go as file0 and
            // file1.
            body.addFormDataPart("5".equals(type) ? "file" : "file" + i, files[i].getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
        }
        post("/viscms/appContentCB/addContent.jspx", body.build());
    }

    /**
     * Decides step 1 as user 102; in these tests status "0" moves an item to the author's 已通过 tab
     * and "1" to 已退回, with the opinion shown on the returned item.
     */
    private void decide(String contentId, String status, String opinion) throws IOException {
        post("/viscms/visadmin/viscms/frontAPI/checkContent", new FormBody.Builder().add("contentId", contentId)
                .add("suggestion", opinion).add("userId", "102").add("status", status).add("step", "1").add("siteId", "1").build());
    }

    private void post(String path, RequestBody body) throws IOException {
        // The loopback address and the port of the ServerCase server, so these helpers and the app
        // reach the same server.
        String url = "http://127.0.0.1:" + server.getPort() + path;
        // execute() blocks until the reply, so the item is stored before the test logs in and
        // opens a list.
        http.newCall(new Request.Builder().url(url).post(body).build()).execute().close();
    }

    /** Whether the page of the chosen tab shows this text. */
    private static boolean onPage(Phone phone, String text) {
        // Only the pager of the current screen is used, so this works on whichever screen holds a
        // tab pager.
        ViewPager pager = phone.current().findViewById(R.id.pager);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; rebuilding
        // that tag for the current item finds the visible tab's fragment only.
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        // The search is limited to that page's view tree, so a title in another tab does not
        // count.
        return phone.find(page.getView(), text, true) != null;
    }

    @Test
    public void mySubmissionsByStateOpenPreviewReviewersAndVideo() throws Exception {
        // Two pictures on an article, one video clip and a plain article, given ids 1001, 1002 and
        // 1003 in this order.
        submit("桥梁通车", "1", Media.file("a.png", "A".getBytes()), Media.file("b.png", "B".getBytes()));
        submit("雨中街景", "5", Media.file("clip.mp4", "MP4DATA".getBytes()));
        submit("夏粮丰收", "1");
        // Passing 1003 takes 夏粮丰收 out of the waiting tab, which the next check relies on.
        decide("1003", "0", "可以发");
        Phone phone = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        assertTrue(onPage(phone, "桥梁通车") && onPage(phone, "雨中街景") && !onPage(phone, "夏粮丰收"));
        // rows by type: the video row has the video layout, the picture row the picture one
        assertEquals(R.id.title, phone.find("雨中街景").getId());
        assertEquals(R.id.news_title, phone.find("桥梁通车").getId());

        phone.tap("桥梁通车");
        PreviewActivity preview = (PreviewActivity) phone.current();
        assertEquals("桥梁通车", phone.text("send_title"));
        // The item was uploaded with two pictures, yet imgDatas holds three entries; only the
        // first is checked to be the uploaded a.png.
        assertEquals(3, preview.imgDatas.size());
        assertTrue(preview.imgDatas.get(0).getPath().endsWith("a.png"));
        // The preview's 审核人 link lists the reviewers, here lina, the user 102 that submit sent the
        // item to.
        phone.tap("审核人");
        assertTrue(phone.current() instanceof ChckerActivity);
        assertNotNull(phone.find("李娜"));
        // One back leaves the reviewer list, the second the preview, returning to the submissions
        // list.
        phone.back().back();

        phone.tap("雨中街景").waitFor(1000);
        VideoPreviewActivity player = (VideoPreviewActivity) phone.current();
        VideoView video = player.video;
        // The player gets an http URL to the uploaded clip, not a local path.
        assertTrue(player.path.startsWith("http://") && player.path.endsWith("clip.mp4"));
        assertEquals(player.path, shadowOf(video).getVideoURIString());
        // the host's player (Robolectric's) prepares the stream
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(player.path);
        mp.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());
        // Once prepared, the player plays and the pre view over the video is hidden.
        assertEquals(View.GONE, player.pre.getVisibility());
        // The clip is also downloaded to DCIM/Camera under its file name; its bytes must equal the
        // uploaded MP4DATA, and one 下载完成 toast reports it.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + new File(player.path).getName());
        assertEquals("MP4DATA", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(Collections.singletonList("下载完成"), phone.toasts());
        phone.back();

        // A passed item opens the read-only NewsPreviewActivity, with no check_agree button.
        phone.tap("已通过").until("夏粮丰收").tap("夏粮丰收");
        assertTrue(phone.current() instanceof NewsPreviewActivity);
        // The author line comes from the 王强 that submit sends, followed on a new line by the date.
        assertTrue(phone.text("author").startsWith("作者：王强\n日期："));
        assertNull(phone.find("check_agree"));
    }

    @Test
    public void reviewerAgreesAndRefusesAndTheAuthorsListsFollow() throws Exception {
        // Two plain articles, ids 1001 and 1002, both waiting for lina.
        submit("桥梁通车", "1");
        submit("夏粮丰收", "1");
        Phone lina = Newsroom.login("lina").tap("我的审核").waitFor(1000);
        lina.tap("桥梁通车").tap("通过");
        // Choosing 通过 opens the opinion screen before anything is sent.
        assertTrue(lina.current() instanceof CheckDetailActivity);
        lina.type("suggestion", "可以发").tap("确定").waitFor(1000);
        assertTrue(lina.current() instanceof NewsPreviewActivity);
        lina.back().waitFor(1000);
        // After a decision the item leaves the waiting list once the list is shown again.
        assertFalse(onPage(lina, "桥梁通车"));
        lina.tap("夏粮丰收").tap("退回").type("suggestion", "请补充采访").tap("确定").waitFor(1000);
        lina.back().waitFor(1000);
        // With both items decided the waiting tab shows its empty text.
        assertTrue(onPage(lina, "暂无数据"));
        lina.tap("已审核").until("夏粮丰收").tap("夏粮丰收");
        // A decided item opened from 已审核 no longer offers 退回.
        assertNull(lina.find("退回"));

        Phone author = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        author.tap("已通过").waitFor(500);
        assertTrue(onPage(author, "桥梁通车"));
        author.tap("已退回").until("夏粮丰收").tap("夏粮丰收");
        assertTrue(author.current() instanceof PreviewUpdateActivity);
        // The returned item opens the revision form showing the reviewer's opinion.
        assertEquals("请补充采访", author.text("option"));
    }

    @Test
    public void aNewSubmissionShowsOnPullInBothLists() throws Exception {
        Phone author = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        submit("桥梁通车", "1");
        // The list was opened before the submission, so only a pull refresh can bring it in; until
        // retries the check rather than testing once.
        author.pull().until(() -> onPage(author, "桥梁通车"));
        Phone lina = Newsroom.login("lina").tap("我的审核").waitFor(1000);
        submit("夏粮丰收", "1");
        lina.pull().until(() -> onPage(lina, "夏粮丰收"));
    }

    @Test
    public void returnedArticleIsRevisedWithKeptAndNewPicturesAndResent() throws Exception {
        submit("桥梁通车", "1", Media.file("a.png", "A".getBytes()), Media.file("b.png", "B".getBytes()));
        // 1001 is the only submission in this test; status "1" returns it with this opinion.
        decide("1001", "1", "请补充现场照片");
        File added = Media.file("c.png", "C".getBytes());
        Phone phone = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        phone.tap("已退回").until("桥梁通车").tap("桥梁通车");
        PreviewUpdateActivity update = (PreviewUpdateActivity) phone.current();
        assertEquals("请补充现场照片", phone.text("option"));
        // The first two entries are the pictures already on the server (their paths hold viscms);
        // they must come back unchanged after the revision.
        List<String> kept = Media.paths(update.imgDatas).subList(0, 2);
        assertTrue(kept.get(0).contains("viscms") && kept.get(1).contains("viscms"));
        // the picker (another job) answers with the chosen file
        phone.pick("+", added.getPath());
        phone.type("send_title", "桥梁通车（补充）").tap("确定").waitFor(1000);
        assertEquals(Collections.singletonList("发布成功，等待审核"), phone.toasts());

        // The revised title shows in the default tab again, so the resent item is waiting for
        // review once more.
        phone.back().tap("我的投稿").waitFor(1000);
        assertTrue(onPage(phone, "桥梁通车（补充）"));
        phone.tap("桥梁通车（补充）");
        List<String> pics = Media.paths(((PreviewActivity) phone.current()).imgDatas);
        // Kept pictures keep their server paths and order, and the new picture follows them.
        assertEquals(kept, pics.subList(0, 2));
        assertTrue(pics.get(2).endsWith("c.png"));
    }

    @Test
    public void reviewNeedsAnOpinionAndAServerRefusalKeepsTheScreen() throws Exception {
        submit("桥梁通车", "1");
        Phone lina = Newsroom.login("lina").tap("我的审核").waitFor(1000);
        // An opinion of spaces only counts as empty and is refused before anything is sent.
        lina.tap("桥梁通车").tap("退回").type("suggestion", "   ").tap("确定").waitFor(500);
        assertEquals(Collections.singletonList("请输入审核意见"), lina.toasts());
        // The item is passed behind the screen's back, so the next attempt reaches a server that
        // has already decided it.
        decide("1001", "0", "已经通过");
        lina.type("suggestion", "请修改").tap("确定").waitFor(1000);
        // The server's refusal is shown as a toast and the opinion screen stays open.
        assertEquals(Collections.singletonList("该稿件已审核"), lina.toasts());
        assertTrue(lina.current() instanceof CheckDetailActivity);
    }

    @Test
    public void revisionChecksAndItsSavedDraftShowsUnderDrafts() throws Exception {
        submit("桥梁通车", "1");
        decide("1001", "1", "请改标题");
        Phone phone = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        // a row without pictures shows none
        View row = phone.tap("已退回").until("桥梁通车").find("桥梁通车");
        // Two getParent steps climb from the title text to the row that holds the icon; the item
        // has no pictures, so the icon is hidden.
        assertEquals(View.GONE, ((View) row.getParent().getParent()).findViewById(R.id.icon).getVisibility());
        // An empty title is refused first; the second tap has a title but an empty body, so each
        // tap adds exactly one toast in this order.
        phone.tap("桥梁通车").type("send_title", "").tap("确定");
        phone.type("send_title", "桥梁通车新稿").type("send_edit", "").tap("确定");
        assertEquals(Arrays.asList("请输入标题", "请输入内容"), phone.toasts());
        // 保存 keeps the revision as a local draft and raises 保存成功.
        phone.type("send_edit", "新的正文").tap("保存");
        assertEquals(Collections.singletonList("保存成功"), phone.toasts());
        phone.back().back().tap("草稿箱");
        assertTrue(phone.current() instanceof DraftActivity);
        assertNotNull(phone.find("桥梁通车新稿"));
        // The draft row, like the list row, hides the icon when there are no pictures.
        assertEquals(View.GONE, ((View) phone.find("桥梁通车新稿").getParent().getParent()).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void returnedVideoIsRevisedWithANewVideoAndResent() throws Exception {
        submit("雨中街景", "5", Media.file("clip.mp4", "MP4DATA".getBytes()));
        // Returns the only submission, id 1001, with an opinion shown on the retry form.
        decide("1001", "1", "请换个机位");
        File again = Media.file("again.mp4", "MP4AGAIN".getBytes());
        Phone phone = Newsroom.login("wangqiang").tap("我的投稿").waitFor(1000);
        phone.tap("已退回").until("雨中街景").tap("雨中街景");
        assertTrue(phone.current() instanceof SendVideoRetryActivity);
        assertEquals("请换个机位", phone.text("opinion"));
        // Picking the 短视频 channel raises one toast naming it in angle brackets.
        phone.tap("channel").until("视频").tap("视频").tap("短视频");
        assertEquals(Collections.singletonList("选择发布到<短视频>栏目"), phone.toasts());
        phone.pick("videoPath", again.getPath());
        // nextToasts waits for toasts raised after the tap on 更新.
        assertEquals(Collections.singletonList("发布成功，等待审核"), phone.tap("更新").nextToasts());

        phone.back().tap("我的投稿").until("雨中街景");
        assertTrue(onPage(phone, "雨中街景"));
        phone.tap("雨中街景");
        // The resent item's preview gets the new file's path in its "path" extra.
        assertTrue(phone.current().getIntent().getStringExtra("path").endsWith("again.mp4"));
    }

    @Test
    public void revisedVideoNeedsTitleAndChannelAndAServerRefusalKeepsTheForm() throws Exception {
        // Set before submit so the item belongs to zhangwei, the user logged in below.
        author = "zhangwei";
        submit("雨中街景", "5", Media.file("clip.mp4", "MP4DATA".getBytes()));
        decide("1001", "1", "请换个机位");
        Phone phone = Newsroom.login("zhangwei").tap("我的投稿").waitFor(1000);
        phone.tap("已退回").until("雨中街景").tap("雨中街景");
        // An empty title is refused first; with a title but no channel the channel toast follows.
        phone.type("send_title", "").tap("更新").type("send_title", "雨中街景").tap("更新");
        assertEquals(Arrays.asList("请输入标题", "请点击设置按钮，前往设置发布路径"), phone.toasts());
        phone.tap("channel").until("视频").tap("视频").tap("短视频");
        // meanwhile the user switched to site 2, which has no such channel
        phone.start(SettingActivity.class).tap("切换站点").until("晚报新媒体").tap("晚报新媒体");
        // Toasts raised while switching are read and dropped, so only the refusal is counted
        // afterwards.
        phone.back().back().toasts();
        assertEquals(Collections.singletonList("栏目不存在"), phone.tap("更新").nextToasts());
        phone.waitFor(500);
        // After a further wait no later toast, such as a success message, appears.
        assertTrue(phone.toasts().isEmpty());
        assertTrue(phone.current() instanceof SendVideoRetryActivity);
    }
}
