package com.bradetro.caibian;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsroom.NewsroomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    private NewsroomServer server;

    @Before
    public void setUp() throws Exception {
        server = Newsroom.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets time pass until the phone shows this (answers can be slow on a busy machine). */
    private static Phone until(Phone phone, String idOrText) {
        for (int i = 0; i < 40 && phone.find(idOrText) == null; i++) {
            phone.waitFor(250);
        }
        return phone;
    }

    /** The toasts since the last look, waiting for one if none has shown yet. */
    private static List<String> toasts(Phone phone) {
        List<String> shown = phone.toasts();
        for (int i = 0; i < 40 && shown.isEmpty(); i++) {
            shown = phone.waitFor(250).toasts();
        }
        return shown;
    }

    private Phone directory() {
        Phone phone = until(Newsroom.login("lina"), "资料目录").tap("资料目录");
        until(phone, "常用标签").toasts();
        return phone;
    }

    @Test
    public void tagsShowCommonAndMoreAndATagOpensItsFiles() {
        Phone phone = directory();
        // the six most used tags, then the "more" button
        assertNotNull(phone.find("更多标签"));
        assertNotNull(phone.find("文化旅游"));
        assertNull(phone.find("民生服务"));

        until(phone.tap("城市风光"), "skyline_dawn.png");
        assertTrue(phone.current() instanceof FileActivity);
        assertEquals("素材中心", phone.text("top_title"));
        assertNotNull(phone.find("skyline_dawn.png"));
        assertNotNull(phone.find("city_aerial.mp4"));
        assertNull(phone.find("museum_hall.png"));

        until(phone.back().tap("更多标签"), "节日庆典");
        assertTrue(phone.current() instanceof DirectoryMoreActivity);
        until(phone.tap("节日庆典"), "lantern_festival.png");
        assertNotNull(phone.find("lantern_festival.png"));
    }

    @Test
    public void searchChecksTheBoxAndOpensAMatch() {
        Phone phone = until(directory().tap("更多标签"), "节日庆典");
        phone.tap("搜索");
        assertEquals(Arrays.asList("请输入要搜索的标签"), phone.toasts());
        phone.type("top_title", "天气").tap("搜索");
        assertEquals(Arrays.asList("为匹配到合适的标签"), toasts(phone));
        assertEquals("", phone.text("top_title"));

        until(phone.type("top_title", "会议").tap("搜索"), "rec_search");
        phone.back();
        assertNull(phone.find("rec_search"));
        assertTrue(phone.current() instanceof DirectoryMoreActivity);

        RecyclerView results = (RecyclerView) until(phone.type("top_title", "会议").tap("搜索"), "rec_search").find("rec_search");
        assertEquals(1, results.getChildCount());
        assertEquals("会议活动", ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString());
        results.getChildAt(0).performClick();
        until(phone, "plenary_session.png");
        assertTrue(phone.current() instanceof FileActivity);
        phone.waitFor(1000).back();
        assertNull(phone.find("rec_search"));
    }

    @Test
    public void filesOpenByType() throws Exception {
        Phone phone = until(directory().tap("人物专访"), "portrait_teacher.png");

        phone.tap("portrait_teacher.png").waitFor(1500);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/portrait_teacher.png");
        assertTrue(picture.length() > 0);
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertTrue(view.getData().toString().startsWith("content://com.bradetro.caibian.fileprovider/"));

        // the phone's decoder takes any audio and is ready after 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        phone.tap("interview_mayor.mp3").waitFor(500);
        assertTrue(phone.current() instanceof AudioPreviewActivity);
        assertEquals("interview_mayor.mp3", phone.text("audio_name"));
        assertEquals("暂停", phone.text("audio_play"));
        phone.back();

        until(phone.back().tap("城市风光"), "city_aerial.mp4");
        phone.tap("city_aerial.mp4").waitFor(500);
        assertTrue(phone.current() instanceof VideoPreviewActivity);
        assertTrue(phone.current().getIntent().getStringExtra("path").endsWith("/city_aerial.mp4"));

        until(phone.back().back().tap("会议活动"), "meeting_minutes.doc");
        phone.tap("meeting_minutes.doc");
        assertEquals(Arrays.asList("暂不支持该文件预览"), phone.toasts());
    }

    private static String file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /** The picker the screen's popup started answers as FileSelectActivity does. */
    private static void pick(Phone phone, FileSelectActivity.Type type, String... paths) {
        Activity picker = phone.current();
        assertTrue(picker instanceof FileSelectActivity);
        Intent result = new Intent().putExtra("type", type);
        if (paths.length == 1 && type == FileSelectActivity.Type.VIDEO) {
            result.putExtra("data", paths[0]);
        } else {
            result.putExtra("datas", new ArrayList<>(Arrays.asList(paths)));
        }
        picker.setResult(200, result);
        picker.finish();
        phone.settle();
    }

    @Test
    public void uploadWithTagAndAttachmentsShowsUnderTheTag() throws Exception {
        Phone phone = directory().tap("上传");
        assertTrue(phone.current() instanceof UploadActivity);
        phone.type("send_name", "防汛现场").type("send_title", "江堤巡查");
        until(phone.tap("选择目录"), "民生服务");
        assertTrue(phone.current() instanceof TaglSelectActivity);
        phone.tap("民生服务");
        assertEquals("民生服务", phone.text("tag"));

        phone.tap("+").tap("图片");
        pick(phone, FileSelectActivity.Type.IMAGE, file("dyke_a.jpg", 2000), file("dyke_b.jpg", 3000));
        phone.tap("+").tap("视频");
        pick(phone, FileSelectActivity.Type.VIDEO, file("dyke.mp4", 5000));
        phone.tap("+").tap("文档");
        pick(phone, FileSelectActivity.Type.TEXT, file("dyke_report.pdf", 1000));
        assertNotNull(phone.find("dyke.mp4"));

        assertEquals(Arrays.asList("发布成功，等待审核"), toasts(phone.tap("上传")));
        until(phone, "素材目录");
        assertTrue(phone.current() instanceof DirectoryActivity);

        until(until(phone.back().tap("资料目录"), "民生服务").tap("民生服务"), "dyke.mp4");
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
        assertEquals(Arrays.asList("请输入资源名称", "请输入文件描述", "请选择标签"), phone.toasts());
        until(phone.tap("选择目录"), "突发事件").tap("常用标签");
        assertTrue(phone.current() instanceof TaglSelectActivity);
        assertEquals(Arrays.asList("请选择上传文件"), toasts(phone.tap("突发事件").tap("上传")));
        assertTrue(phone.current() instanceof UploadActivity);
        assertNull(phone.find("上传中..."));
    }
}
