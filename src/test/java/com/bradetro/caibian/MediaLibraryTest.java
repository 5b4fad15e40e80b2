/*
 * Robolectric tests that drive the media library screens through Phone against the in-process
 * server held in the inherited server field. Each test logs in as lina, opens the directory
 * screen, and then checks tags, tag file lists, tag search, opening files by type, and uploads.
 * Most waits use until or nextToasts, so assertions run only after the server's answer has reached
 * the screen. Stopping the server turns every later load into a failure.
 */
package com.bradetro.caibian;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradetro.caibian.activity.AudioPreviewActivity;
import com.bradetro.caibian.activity.DirectoryActivity;
import com.bradetro.caibian.activity.DirectoryMoreActivity;
import com.bradetro.caibian.activity.FileActivity;
import com.bradetro.caibian.activity.TaglSelectActivity;
import com.bradetro.caibian.activity.UploadActivity;
import com.bradetro.caibian.activity.VideoPreviewActivity;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest extends ServerCase {

    /**
     * Drains the login and directory toasts so that later toasts() and nextToasts() calls report
     * only toasts caused by the test's own steps.
     */
    private Phone directory() {
        Phone phone = Newsroom.login("lina").tap("资料目录").until("常用标签");
        phone.toasts();
        return phone;
    }

    @Test
    public void tagsShowCommonAndMoreAndATagOpensItsFiles() {
        Phone phone = directory();
        // the six most used tags, then the "more" button
        assertNotNull(phone.find("更多标签"));
        assertNotNull(phone.find("文化旅游"));
        // A tag outside the common set must not show on this screen; the more-tags screen lists it
        // instead.
        assertNull(phone.find("民生服务"));

        phone.tap("城市风光").until("skyline_dawn.png");
        assertTrue(phone.current() instanceof FileActivity);
        assertEquals("素材中心", phone.text("top_title"));
        assertNotNull(phone.find("skyline_dawn.png"));
        assertNotNull(phone.find("city_aerial.mp4"));
        // A file belonging to another tag must be absent, so the list is filtered by the tapped
        // tag.
        assertNull(phone.find("museum_hall.png"));

        phone.back().tap("更多标签").until("节日庆典");
        assertTrue(phone.current() instanceof DirectoryMoreActivity);
        phone.tap("节日庆典").until("lantern_festival.png");
        assertNotNull(phone.find("lantern_festival.png"));
    }

    @Test
    public void failedLoadsStopTheirSpinners() {
        Phone phone = directory();
        // Once the server is stopped, every load fails; each screen must show the network error
        // toast and turn its SwipeRefreshLayout spinner off.
        server.stop();
        phone.tap("城市风光");
        // nextToasts waits for the toast, so the check does not race the failing request.
        assertEquals(Arrays.asList("网络错误，请检查网络连接"), phone.nextToasts());
        assertFalse(((SwipeRefreshLayout) phone.find("swip")).isRefreshing());
        assertNotNull(phone.find("empty"));

        phone.back().tap("更多标签");
        assertEquals(Arrays.asList("网络错误，请检查网络连接"), phone.nextToasts());
        assertFalse(((SwipeRefreshLayout) phone.find("swip")).isRefreshing());
        // Two backs return to the home screen, so the directory is rebuilt and its own load fails
        // too.
        phone.back().back().tap("资料目录");
        assertEquals(Arrays.asList("网络错误，请检查网络连接"), phone.nextToasts());
        assertFalse(((SwipeRefreshLayout) phone.find("swip")).isRefreshing());
    }

    @Test
    public void searchChecksTheBoxAndOpensAMatch() {
        Phone phone = directory().tap("更多标签").until("节日庆典");
        phone.tap("搜索");
        // The empty-box check toasts at once, before any request, so toasts() needs no waiting.
        assertEquals(Arrays.asList("请输入要搜索的标签"), phone.toasts());
        phone.type("top_title", "天气").tap("搜索");
        assertEquals(Arrays.asList("为匹配到合适的标签"), phone.nextToasts());
        // After a search with no match, the box is cleared.
        assertEquals("", phone.text("top_title"));

        phone.type("top_title", "会议").tap("搜索").until("rec_search");
        phone.back();
        // Back while results show only hides the results; the more-tags screen stays current.
        assertNull(phone.find("rec_search"));
        assertTrue(phone.current() instanceof DirectoryMoreActivity);

        RecyclerView results = (RecyclerView) phone.type("top_title", "会议").tap("搜索").until("rec_search").find("rec_search");
        assertEquals(1, results.getChildCount());
        assertEquals("会议活动", ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString());
        results.getChildAt(0).performClick();
        phone.until("plenary_session.png");
        assertTrue(phone.current() instanceof FileActivity);
        // The wait lets the file list's pending work finish before leaving; returning must not
        // bring the search results back.
        phone.waitFor(1000).back();
        assertNull(phone.find("rec_search"));
    }

    @Test
    public void filesOpenByType() throws Exception {
        Phone phone = directory().tap("人物专访").until("portrait_teacher.png");

        // Tapping a picture downloads it into DCIM/Camera and then starts a chooser; the wait
        // gives the download real time.
        phone.tap("portrait_teacher.png").waitFor(1500);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/portrait_teacher.png");
        assertTrue(picture.length() > 0);
        // The newest intent that no app screen answers is the chooser, and it wraps the view
        // intent under EXTRA_INTENT.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        // The picture is handed out as a FileProvider content URI, not as a file path.
        assertTrue(view.getData().toString().startsWith("content://com.bradetro.caibian.fileprovider/"));

        phone.tap("interview_mayor.mp3").waitFor(500);
        assertTrue(phone.current() instanceof AudioPreviewActivity);
        assertEquals("interview_mayor.mp3", phone.text("audio_name"));
        // The Phone's media player reports a one-minute source, so playback is running and the
        // button offers pause.
        assertEquals("暂停", phone.text("audio_play"));
        phone.back();

        phone.back().tap("城市风光").until("city_aerial.mp4");
        phone.tap("city_aerial.mp4").waitFor(500);
        assertTrue(phone.current() instanceof VideoPreviewActivity);
        assertTrue(phone.current().getIntent().getStringExtra("path").endsWith("/city_aerial.mp4"));
        // the preview downloads the video meanwhile
        assertEquals(Arrays.asList("下载完成"), phone.nextToasts());

        // Two backs return to the directory screen, first from the video preview and then from the
        // city tag's list.
        phone.back().back().tap("会议活动").until("meeting_minutes.doc");
        phone.tap("meeting_minutes.doc");
        assertEquals(Arrays.asList("暂不支持该文件预览"), phone.toasts());
    }

    @Test
    public void aVideoTheServerDoesNotHaveIsNotReportedDownloaded() {
        // Opens the preview directly, as another app would, with a URL the server has no file for.
        Phone phone = new Phone().start(VideoPreviewActivity.class, "path", "http://127.0.0.1:" + server.getPort() + "/bluefile/files/0/gone.mp4");
        phone.waitFor(1500);
        assertEquals(Collections.emptyList(), phone.toasts());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.mp4").exists());
    }

    /** The picker the screen's popup started answers as FileSelectActivity does. */
    private static void pick(Phone phone, FileSelectActivity.Type type, String... paths) {
        assertTrue(phone.current() instanceof FileSelectActivity);
        Intent result = new Intent().putExtra("type", type);
        // A single video goes under "data" as a string; everything else goes under "datas" as an
        // ArrayList. For example, two images give a "datas" list of two paths, while one video
        // gives "data" holding its path.
        if (paths.length == 1 && type == FileSelectActivity.Type.VIDEO) {
            result.putExtra("data", paths[0]);
        } else {
            result.putExtra("datas", new ArrayList<>(Arrays.asList(paths)));
        }
        // Finishing with result 200 lets Phone.settle deliver the intent to UploadActivity's
        // onActivityResult under its request code.
        phone.answer(200, result);
    }

    @Test
    public void uploadWithTagAndAttachmentsShowsUnderTheTag() throws Exception {
        Phone phone = directory().tap("上传");
        assertTrue(phone.current() instanceof UploadActivity);
        assertNotNull(phone.find("描述"));
        phone.type("send_name", "防汛现场").type("send_title", "江堤巡查");
        // The tag picker lists every tag, including one outside the common set.
        phone.tap("选择目录").until("民生服务");
        assertTrue(phone.current() instanceof TaglSelectActivity);
        phone.tap("民生服务");
        assertEquals("民生服务", phone.text("tag"));

        phone.tap("+").tap("图片");
        pick(phone, FileSelectActivity.Type.IMAGE, Media.file("dyke_a.jpg", new byte[2000]).getPath(), Media.file("dyke_b.jpg", new byte[3000]).getPath());
        phone.tap("+").tap("视频");
        pick(phone, FileSelectActivity.Type.VIDEO, Media.file("dyke.mp4", new byte[5000]).getPath());
        phone.tap("+").tap("文档");
        pick(phone, FileSelectActivity.Type.TEXT, Media.file("dyke_report.pdf", new byte[1000]).getPath());
        assertNotNull(phone.find("dyke.mp4"));

        // After a successful upload, the app returns to the directory screen.
        assertEquals(Arrays.asList("发布成功，等待审核"), phone.tap("上传").nextToasts());
        phone.until("素材目录");
        assertTrue(phone.current() instanceof DirectoryActivity);

        // A fresh directory load must show the chosen tag, and that tag's list must include each
        // uploaded file.
        phone.back().tap("资料目录").until("民生服务").tap("民生服务").until("dyke.mp4");
        for (String name : new String[]{"dyke_a.jpg", "dyke_b.jpg", "dyke.mp4", "dyke_report.pdf"}) {
            assertNotNull(name, phone.find(name));
        }
        // and the tag's earlier file below them
        assertEquals(5, ((RecyclerView) phone.find("rec")).getAdapter().getItemCount());
    }

    @Test
    public void uploadChecksEachFieldAndTheServersRefusal() {
        Phone phone = directory().tap("上传");
        phone.tap("上传");
        phone.type("send_name", "空白").tap("上传");
        phone.type("send_title", "无附件").tap("上传");
        // Each tap reports only the first field still missing, in the order name, description,
        // tag. The bare tap gives the name toast, the tap after typing a name gives the
        // description toast, and the tap after the title gives the tag toast.
        assertEquals(Arrays.asList("请输入资源名称", "请输入文件描述", "请选择标签"), phone.toasts());
        phone.tap("选择目录").until("突发事件").tap("常用标签");
        // Tapping the common-tags label keeps the picker open.
        assertTrue(phone.current() instanceof TaglSelectActivity);
        assertEquals(Arrays.asList("请选择上传文件"), phone.tap("突发事件").tap("上传").nextToasts());
        assertTrue(phone.current() instanceof UploadActivity);
        // Without attachments, the upload is refused before any request, so no progress label
        // appears.
        assertNull(phone.find("上传中..."));
    }
}
