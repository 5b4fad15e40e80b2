/*
 * Covers writing and submitting through the app screens against the test server: each test logs
 * in, fills a form, picks files and a destination, and checks toasts, the screen that stays open
 * and, for sent items, that the reviewer's waiting list shows the title. The helpers make picture
 * and video files, read the first toast raised by a tap, set the video editor's time wheels, walk
 * the manuscript-library tree and log in as the reviewer to look for a title. Form checks are
 * asserted as ordered toast lists, one toast for each refused tap, and server refusals as one
 * toast with the form kept. Switching site in settings is how a test makes the server refuse a
 * submission.
 */
package com.bradetro.caibian;

import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.VideoView;

import com.bradetro.caibian.activity.DraftActivity;
import com.bradetro.caibian.activity.PreviewActivity;
import com.bradetro.caibian.activity.SendActivity;
import com.bradetro.caibian.activity.SendBrokeActivity;
import com.bradetro.caibian.activity.SendVideoActivity;
import com.bradetro.caibian.activity.SendVideoRetryActivity;
import com.bradetro.caibian.activity.SendVideoUpdateActivity;
import com.bradetro.caibian.activity.SettingActivity;
import com.bradetro.caibian.activity.VideoEditActivity;
import com.bradetro.caibian.activity.VideoPreviewActivity;
import com.bradetro.caibian.bean.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing and submitting: articles (manuscript library, newspaper), drafts, tips, videos (to a
 * person, to a channel, read-only item) and the video editor. The picker is driven by tapping the
 * screen's own button and closing FileSelectActivity with the result it gives for a single pick.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest extends ServerCase {
    /**
     * The toast raised by every accepted submission in these tests.
     */
    private static final String DONE = "发布成功，等待审核";
    /**
     * Raised when no destination is chosen; in every form check here it comes after the title and
     * content checks.
     */
    private static final String NO_PATH = "请点击设置按钮，前往设置发布路径";

    /** Taps and waits for the first new toast. */
    private static String tapForToast(Phone phone, String idOrText) {
        // Toasts already shown are read off first, so the toast returned is one raised by this
        // tap; null when the tap raises none.
        phone.toasts();
        return phone.tap(idOrText).nextToasts().stream().findFirst().orElse(null);
    }

    private static String image(String name) throws Exception {
        // A 64 x 48 picture, wider than high.
        return Media.file(name, Media.picture("png", 64, 48)).getPath();
    }

    /** An .mp4 of width x height and seconds long (its header). */
    private static String video(String name, int width, int height, int seconds) throws Exception {
        // Seconds are turned into milliseconds for the header; a width and height of 0 give a file
        // without a picture track, as the audio-only case below uses.
        return Media.file(name, Devices.mp4(seconds * 1000, width, height, 0)).getPath();
    }

    /** Turns a time wheel of the video editor to this second. */
    private static void spin(Phone phone, String wheel, int second) {
        ((NumberPicker) ((ViewGroup) phone.find(wheel)).getChildAt(1)).setValue(second);
    }

    /** The manuscript-library person: 稿库平台 → department → person. */
    private static void chooseManuscriptPerson(Phone phone, String depart, String person) {
        // Each level of the tree loads before it can be tapped, so until waits for each name in
        // turn.
        phone.tap("稿库平台").until(depart).tap(depart).until(person).tap(person);
    }

    /** Whether the reviewer's waiting list shows this title. */
    private static boolean reviewerSees(String reviewer, String title) {
        // A fresh login, so the reviewer's list comes from the server and not from the author's
        // screens.
        return Newsroom.login(reviewer).tap("我的审核").until(title).find(title) != null;
    }

    @Test
    public void articleWithPictureGoesToAManuscriptLibraryPerson() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("发布投稿");
        assertEquals("王强", phone.text("author"));
        // The keyword is typed with a full-width comma; the preview later shows it with an ASCII
        // comma.
        phone.type("send_title", "市民文化节开幕").type("send_edit", "今天下午开幕。").type("send_key", "文化，节日");
        phone.pick("+", image("a.png"));
        phone.tap("channel");
        chooseManuscriptPerson(phone, "要闻部", "李娜");
        // The label names the platform, then the chosen person.
        assertEquals("稿库平台：李娜", phone.text("tv_platform_namme"));
        assertEquals(DONE, tapForToast(phone, "发布"));
        assertTrue(phone.current() instanceof MainActivity);

        phone.tap("我的投稿");
        phone.until("市民文化节开幕").tap("市民文化节开幕");
        assertTrue(phone.current() instanceof PreviewActivity);
        assertEquals("文化,节日", phone.text("send_key"));
        // the stored picture, then the "+" tile
        assertEquals(2, ((ViewGroup) phone.find("pic_img")).getChildCount());
        assertTrue(reviewerSees("lina", "市民文化节开幕"));
    }

    @Test
    public void typeOneUserIsAskedAboutDirectMailOnTheNewspaperPath() throws Exception {
        Phone phone = Newsroom.login("zhaomin").tap("发布投稿");
        phone.type("send_title", "晚报头条").type("send_edit", "正文内容");
        // zhaomin gets the direct-mail question after choosing a newspaper person; wangqiang below
        // does not.
        phone.tap("channel").tap("报纸平台");
        phone.until("城市日报").tap("城市日报");
        phone.until("一版编辑室").tap("一版编辑室");
        phone.until("李娜").tap("李娜");
        assertNotNull(phone.find("是否直邮？"));
        phone.tap("确定");
        assertTrue(phone.current() instanceof SendActivity);
        // The newspaper path labels its choice 华光平台, not the path's name.
        assertEquals("华光平台：李娜", phone.text("tv_platform_namme"));
        assertEquals(DONE, tapForToast(phone, "发布"));
        assertTrue(reviewerSees("lina", "晚报头条"));
    }

    @Test
    public void draftIsSavedOnLeavingListedReopenedAndDroppedBySending() {
        Phone phone = Newsroom.login("zhangwei").tap("发布投稿");
        phone.type("send_title", "草稿一").type("send_edit", "未完成的稿子").type("send_key", "地铁，开通").tap("保存草稿");
        // Changing the title and going back asks to save; 确认 saves again, so two 保存成功 toasts in
        // all.
        phone.type("send_title", "草稿一改").back();
        phone.tap("确认");
        assertEquals(Arrays.asList("保存成功", "保存成功"), phone.toasts());
        assertTrue(phone.current() instanceof MainActivity);

        // The draft list shows the latest saved title.
        phone.tap("草稿箱").tap("草稿一改");
        assertEquals("草稿一改", phone.text("send_title"));
        assertEquals("未完成的稿子", phone.text("send_edit"));
        // Saving a reopened draft with no change is refused.
        assertEquals(Arrays.asList("请输入修改信息！"), phone.tap("保存草稿").toasts());
        phone.tap("channel");
        chooseManuscriptPerson(phone, "摄影部", "陈杰");
        assertEquals(DONE, tapForToast(phone, "发布"));
        // Sending a draft returns to the draft list and drops the draft from it.
        assertTrue(phone.current() instanceof DraftActivity);
        assertNull(phone.find("草稿一改"));
    }

    @Test
    public void tipWithPictureIsSent() throws Exception {
        Phone phone = Newsroom.login("chenjie").tap("爆料");
        // The tip form lets the sender type any author name.
        phone.type("author", "热心市民").type("send_title", "路口积水").type("send_edit", "暴雨后路口积水严重");
        phone.pick("+", image("tip.png"));
        assertEquals(DONE, tapForToast(phone, "发送"));
        assertTrue(phone.current() instanceof MainActivity);
        // tips go to the site's reviewer
        assertTrue(reviewerSees("lina", "路口积水"));
    }

    @Test
    public void videoIsSentToADepartmentPerson() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("视频投稿");
        phone.type("send_title", "马拉松现场").type("author", "王强");
        phone.pick("videoPath", video("run.mp4", 1280, 720, 8));
        // The field shows only the picked file's name, not its path.
        assertEquals("run.mp4", phone.text("videoPath"));
        phone.tap("channel");
        phone.until("摄影部").tap("摄影部");
        phone.until("陈杰").tap("陈杰");
        // Choosing a person raises the same channel toast as choosing a channel, naming the
        // person.
        assertEquals(Arrays.asList("选择发布到<陈杰>栏目"), phone.toasts());
        assertEquals(DONE, tapForToast(phone, "发布"));
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(reviewerSees("chenjie", "马拉松现场"));
    }

    @Test
    public void videoIsSentToAChannelChosenInTheTree() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("修改视频稿件");
        phone.type("send_title", "城市夜景");
        phone.pick("videoPath", video("night.mp4", 1280, 720, 6));
        phone.tap("channel");
        phone.until("视频").tap("视频").tap("短视频");
        assertEquals(Arrays.asList("选择发布到<短视频>栏目"), phone.toasts());
        assertEquals("短视频", phone.text("channel"));
        // This form's publish button is found by the id right, not by text.
        assertEquals(DONE, tapForToast(phone, "right"));
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(reviewerSees("lina", "城市夜景"));
    }

    @Test
    public void videoItemShowsReadOnlyAndPlays() {
        News item = new News();
        item.setTitle("城市夜景");
        item.setAuthor("王强");
        item.setKeyword("夜景");
        item.setContent("http://127.0.0.1:" + server.getPort() + "/viscms/upload/video/3_night.mp4");
        // The item comes in the "data" extra; without needModify the form only shows it.
        Phone phone = Newsroom.login("wangqiang").start(SendVideoUpdateActivity.class, "data", item);
        assertEquals("城市夜景", phone.text("send_title"));
        assertFalse(phone.find("send_title").isEnabled());
        assertFalse(phone.find("author").isEnabled());
        // The read-only form offers neither publish button nor channel.
        assertNull(phone.find("right"));
        assertNull(phone.find("channel"));
        ShadowVideoView video = shadowOf((VideoView) phone.find("video"));
        // The video plays straight from the item's content URL.
        assertEquals(item.getContent(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // opened for modifying, the item can be published
        phone.start(SendVideoUpdateActivity.class, "data", item, "needModify", true);
        assertTrue(phone.find("send_title").isEnabled());
        assertEquals(NO_PATH, tapForToast(phone, "right"));
    }

    @Test
    public void editedVideoIsCutAndTheCutFileIsUploaded() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("视频投稿");
        phone.type("send_title", "剪辑后的视频");
        phone.pick("videoPath", video("clip.mp4", 1280, 720, 10));
        // The edit field reads 未编辑 until the editor succeeds.
        assertEquals("未编辑", phone.text("videoEdit"));
        phone.tap("videoEdit");
        VideoEditActivity editor = (VideoEditActivity) phone.current();
        // one frame a second in the strip; the end wheel starts at the last second
        phone.until(() -> editor.adapter != null && editor.adapter.getItemCount() == 10);
        assertEquals(10, editor.adapter.getItemCount());
        assertEquals(10, editor.endTime.getCurPos());
        // a landscape picture fills the width of its frame less 20 px
        assertEquals(editor.contain.getWidth() - 20, editor.surf.getLayoutParams().width);
        // reopened, the strip takes the frames kept from the first time, in the order of their seconds
        phone.back().tap("videoEdit");
        VideoEditActivity again = (VideoEditActivity) phone.current();
        phone.until(() -> again.adapter != null);
        // Index 1 of the reopened strip is example_2.jpg, a frame kept from the first opening.
        assertTrue(again.paths.get(1).endsWith("example_2.jpg"));
        // A span from second 2 to 8, six seconds, long enough to be accepted.
        spin(phone, "startTime", 2);
        spin(phone, "endTime", 8);
        assertEquals("视频编辑成功", tapForToast(phone, "确定"));
        assertTrue(phone.current() instanceof SendVideoActivity);
        assertEquals("已编辑", phone.text("videoEdit"));

        phone.tap("channel");
        phone.until("要闻部").tap("要闻部");
        phone.until("李娜").tap("李娜");
        assertEquals(DONE, tapForToast(phone, "发布"));
        phone.tap("我的投稿");
        phone.until("剪辑后的视频").tap("剪辑后的视频");
        assertTrue(phone.current() instanceof VideoPreviewActivity);
        // The uploaded file is the cut one, named with _cut_ before the clip's name.
        assertTrue(phone.current().getIntent().getStringExtra("path").endsWith("_cut_clip.mp4"));
        // left and come back to, the preview opens its video again
        VideoView video = ((VideoPreviewActivity) phone.current()).video;
        // Leaving for another screen and coming back pauses and resumes the preview, so its video
        // ends in the RESUME state.
        phone.start(SettingActivity.class).back();
        assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void articleChecksAndLeavingWithoutSaving() {
        Phone phone = Newsroom.login("wangqiang").tap("发布投稿");
        // Each tap adds one field, so the three taps fail on title, content and destination in
        // turn.
        phone.tap("发布").type("send_title", "标题").tap("发布").type("send_edit", "正文").tap("发布");
        assertEquals(Arrays.asList("请输入标题", "请输入内容", NO_PATH), phone.toasts());
        // A draft with only a keyword is refused.
        phone.type("send_title", "").type("send_edit", "").type("send_key", "关键词").tap("保存草稿");
        assertEquals(Arrays.asList("请输入相关内容"), phone.toasts());
        // 取消 leaves without saving, so the draft list stays empty.
        phone.type("send_title", "不保存").back().tap("取消");
        assertTrue(phone.current() instanceof MainActivity);
        phone.tap("草稿箱");
        assertNotNull(phone.find("暂无草稿"));

        // other users choose a newspaper person without the direct-mail question
        phone.back().tap("发布投稿").tap("channel").tap("报纸平台");
        phone.until("城市晚报").tap("城市晚报");
        phone.until("综合新闻部").tap("综合新闻部");
        phone.until("赵敏").tap("赵敏");
        assertEquals("华光平台：赵敏", phone.text("tv_platform_namme"));
    }

    @Test
    public void tipAndVideoFormChecks() {
        Phone phone = Newsroom.login("wangqiang").tap("爆料");
        phone.tap("发送").type("send_title", "标题").tap("发送");
        assertEquals(Arrays.asList("请输入标题", "请输入内容"), phone.toasts());
        phone.back().tap("视频投稿").tap("发布").type("send_title", "标题").tap("发布");
        assertEquals(Arrays.asList("请输入标题", NO_PATH), phone.toasts());
        // The 修改视频稿件 form checks title then destination; the further tap on 发布 raises NO_PATH
        // again.
        phone.back().tap("修改视频稿件").tap("right").type("send_title", "标题").tap("right").tap("发布", 1);
        assertEquals(Arrays.asList("请输入标题", NO_PATH, NO_PATH), phone.toasts());
    }

    @Test
    public void refusedSubmissionShowsOnlyTheMessageAndKeepsTheForm() {
        // the tip channel exists on site 1 only: on site 2 the server refuses the tip
        Phone phone = Newsroom.login("zhangwei").start(SettingActivity.class).tap("切换站点");
        phone.until("晚报新媒体").tap("晚报新媒体");
        phone.back().back();
        phone.tap("爆料").type("send_title", "标题").type("send_edit", "正文");
        assertEquals("栏目不存在", tapForToast(phone, "发送"));
        phone.waitFor(500);
        // The refusal is the only toast; none follows after waiting, and the form stays open.
        assertTrue(phone.toasts().isEmpty());
        assertTrue(phone.current() instanceof SendBrokeActivity);

        // a video form sent without a video
        phone.back().tap("视频投稿").type("send_title", "没有视频").tap("channel");
        phone.until("要闻部").tap("要闻部");
        phone.until("张伟").tap("张伟");
        assertEquals("请上传视频", tapForToast(phone, "发布"));
        phone.waitFor(500);
        assertTrue(phone.toasts().isEmpty());
        assertTrue(phone.current() instanceof SendVideoActivity);

        phone.back().tap("修改视频稿件").type("send_title", "没有视频").tap("channel");
        phone.until("要闻").tap("要闻").tap("时政");
        assertEquals("请上传视频", tapForToast(phone, "right"));
        phone.waitFor(500);
        assertTrue(phone.toasts().isEmpty());
        assertTrue(phone.current() instanceof SendVideoUpdateActivity);

        // a resubmission form opened without its item
        phone.start(SendVideoRetryActivity.class).type("send_title", "没有稿件").tap("channel");
        phone.until("要闻").tap("要闻").tap("时政");
        assertEquals("稿件不存在", tapForToast(phone, "right"));
        assertTrue(phone.current() instanceof SendVideoRetryActivity);
    }

    @Test
    public void videoEditRefusesShortSpansAndVideosWithoutPicture() throws Exception {
        Phone phone = Newsroom.login("wangqiang").tap("视频投稿");
        phone.pick("videoPath", video("short.mp4", 1280, 720, 10));
        phone.tap("videoEdit");
        VideoEditActivity editor = (VideoEditActivity) phone.current();
        phone.until(() -> editor.endTime != null);
        // Seconds 4 to 7 span three seconds, which is refused, so a span must be longer than
        // three.
        spin(phone, "startTime", 4);
        spin(phone, "endTime", 7);
        assertEquals(Arrays.asList("视频最短要求3秒以上"), phone.tap("确定").toasts());
        assertTrue(phone.current() instanceof VideoEditActivity);

        // an audio-only file has no picture to crop
        phone.back();
        // A width and height of 0 give an audio-only file; cutting it fails with 剪切出错 and the
        // editor stays open.
        phone.pick("videoPath", video("sound.mp4", 0, 0, 10));
        phone.tap("videoEdit");
        VideoEditActivity audio = (VideoEditActivity) phone.current();
        phone.until(() -> audio.endTime != null);
        assertEquals(Arrays.asList("剪切出错"), phone.tap("确定").toasts());
        assertTrue(phone.current() instanceof VideoEditActivity);

        // a file without a video header has no details to edit by
        phone.back();
        // 64 zero bytes carry no video header, so reading the file's details fails before the
        // editor opens.
        phone.pick("videoPath", Media.file("broken.mp4", new byte[64]).getPath());
        assertEquals(Arrays.asList("获取文件信息失败"), phone.tap("videoEdit").toasts());
        assertTrue(phone.current() instanceof SendVideoActivity);
    }
}
