/*
 * Robolectric tests of the file picker, reached from the report and upload forms through the Phone
 * helper. The tests start activities, tap views by id or text (optionally the nth match), wait,
 * and read toasts. setUp passes the emulated external storage to Media.serve before each test.
 * Pictures get set modification times so their order is known, and other files are 2048 zero
 * bytes. Each test opens the picker in picture, video, document or capture mode and checks what
 * comes back in the form's imgDatas and on screen.
 */
package com.bradetro.caibian;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;

import com.bradetro.caibian.activity.CameraVideoActivity;
import com.bradetro.caibian.activity.CameralActivity;
import com.bradetro.caibian.activity.Medias.FileSelectActivity;
import com.bradetro.caibian.activity.Medias.ImageScropActivity;
import com.bradetro.caibian.activity.SendBrokeActivity;
import com.bradetro.caibian.activity.UploadActivity;
import com.bradetro.caibian.manager.FileUtils;
import com.bradetro.caibian.manager.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileSelectTest {
    /**
     * Robolectric's external storage directory, where every test file is written.
     */
    private File storage;

    @Before
    public void setUp() {
        storage = Environment.getExternalStorageDirectory();
        Media.serve(storage);
    }

    /**
     * A picture of w x h pixels in the phone's storage, modified at the given second.
     */
    private File picture(String path, int w, int h, long second) throws Exception {
        File file = Media.write(new File(storage, path), Media.picture("jpg", w, h));
        // A larger second means a newer picture, and the tests expect the picker to list newest
        // first.
        file.setLastModified(second * 1000);
        return file;
    }

    private File file(String path) throws Exception {
        return Media.write(new File(storage, path), new byte[2048]);
    }

    /**
     * Lets the picker's loader list what it found.
     */
    private static Phone listed(Phone phone) {
        FileSelectActivity picker = (FileSelectActivity) phone.current();
        // Document mode also waits until the cache_file_list preference exists, in addition to a
        // non-empty adapter.
        boolean docs = picker.getIntent().getSerializableExtra("data") == FileSelectActivity.Type.TEXT;
        return phone.until(() -> picker.adapter.getItemCount() > 0 && (!docs || SPUtils.getCacheSp().contains("cache_file_list"))).waitFor(100);
    }

    /**
     * The width x height of the picture at path.
     */
    private static String size(String path) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read; a file that fails to decode leaves -1x-1.
        BitmapFactory.decodeFile(path, size);
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void tipFormPicksOnePictureCropsItAndShowsIt() throws Exception {
        picture("DCIM/old.jpg", 100, 100, 1000);
        File photo = picture("DCIM/new.jpg", 200, 100, 2000);
        Phone phone = listed(new Phone().start(SendBrokeActivity.class).tap("+"));
        // the capture tile, then the newest picture
        phone.tap("file_icon", 1);
        assertTrue(phone.current() instanceof ImageScropActivity);
        phone.tap("确定");
        assertTrue(phone.current() instanceof SendBrokeActivity);
        // the crop window starts 10% inside each side
        File cropped = new File(FileUtils.IMAGEPATH, FileUtils.getFileMD5(photo) + "new.jpg");
        // 200x100 with 10% cut from each side gives 160x80 whatever the view size, since the fit
        // scale cancels out.
        assertEquals("160x80", size(cropped.getPath()));
        assertEquals(2, ((ViewGroup) phone.find("pic_img")).getChildCount());
        assertTrue(new File(((SendBrokeActivity) phone.current()).imgDatas.get(0).getPath()).isFile());
    }

    @Test
    public void uploadPicksSeveralPicturesInTheOrderChosen() throws Exception {
        File a = picture("DCIM/a.jpg", 50, 50, 3000);
        picture("DCIM/b.jpg", 50, 50, 2000);
        File c = picture("DCIM/c.jpg", 50, 50, 1000);
        Phone phone = new Phone().start(UploadActivity.class).tap("+").tap("图片");
        listed(phone);
        // three pictures, no capture tile before them
        assertEquals(3, ((FileSelectActivity) phone.current()).adapter.getItemCount());
        // Taps the oldest picture (index 2) and then the newest (index 0); the result keeps tap
        // order, c before a, and the list ends with an empty path.
        phone.tap("file_select", 2).tap("file_select", 0).tap("确定");
        UploadActivity upload = (UploadActivity) phone.current();
        assertEquals(Arrays.asList(c.getPath(), a.getPath(), ""), Media.paths(upload.imgDatas));
        assertEquals(3, ((ViewGroup) phone.find("pic_img")).getChildCount());
    }

    @Test
    public void uploadPicksAnMp4VideoWithItsThumbnail() throws Exception {
        File clip = file("DCIM/clip.mp4");
        file("DCIM/old.3gp");
        File thumb = picture("DCIM/.thumbnails/clip.jpg", 32, 32, 1000);
        Phone phone = new Phone().start(UploadActivity.class).tap("+").tap("视频");
        listed(phone);
        FileSelectActivity picker = (FileSelectActivity) phone.current();
        // Two items: the capture tile at index 0 and clip.mp4; old.3gp and the thumbnail are not
        // listed.
        assertEquals(2, picker.adapter.getItemCount());
        phone.tap("file_icon", 1);
        // The preview extra is the picture under DCIM/.thumbnails with the video's base name.
        assertEquals(thumb.getPath(), shadowOf(picker).getResultIntent().getStringExtra("preview"));
        assertEquals(Arrays.asList(clip.getPath(), ""), Media.paths(((UploadActivity) phone.current()).imgDatas));
        assertNotNull(phone.find("clip.mp4"));
    }

    @Test
    public void uploadPicksDocumentsFoundInStorage() throws Exception {
        File pdf = file("Documents/report.pdf");
        File doc = file("Download/notes.doc");
        file("Download/readme.txt");
        Phone phone = new Phone().start(UploadActivity.class).tap("+").tap("文档");
        listed(phone);
        // Only the .pdf and .doc are listed, and document mode has no capture tile.
        assertEquals(2, ((FileSelectActivity) phone.current()).adapter.getItemCount());
        phone.tap("file_select", 0).tap("file_select", 1).tap("确定");
        List<String> paths = Media.paths(((UploadActivity) phone.current()).imgDatas);
        // Compared as sets because the order of the documents is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(pdf.getPath(), doc.getPath(), "")), new HashSet<>(paths));
        assertNotNull(phone.find("report.pdf"));
    }

    @Test
    public void captureTileTakesAPhotoAndRecordsAVideo() throws Exception {
        Phone phone = listed(new Phone().start(SendBrokeActivity.class).tap("+"));
        Activity picker = phone.current();
        phone.tap("file_icon", 0);
        assertTrue(phone.current() instanceof CameralActivity);
        phone.tap("capture");
        String photo = shadowOf(picker).getResultIntent().getStringExtra("data");
        assertTrue(photo, photo.startsWith(FileUtils.IMAGEPATH + "/IMG_"));
        // The camera shadow supplies a 640x480 JPEG, so the saved photo has that size.
        assertEquals("640x480", size(photo));
        assertEquals(2, ((ViewGroup) phone.find("pic_img")).getChildCount());

        phone.start(UploadActivity.class).tap("+").tap("视频");
        listed(phone).tap("file_icon", 0);
        assertTrue(phone.current() instanceof CameraVideoActivity);
        // A zero-length hold is rejected with a toast; the 3500 ms hold below is accepted and
        // returns to the upload form.
        phone.hold("record", 0);
        assertEquals(Collections.singletonList("录制时间太短"), phone.toasts());
        phone.hold("record", 3500);
        String video = ((UploadActivity) phone.current()).imgDatas.get(0).getPath();
        assertTrue(video, video.startsWith(FileUtils.VIDEO + "/VIDEO_") && video.endsWith(".mp4"));
        // held 3.5 s: the recorder's file is as long, 640 x 480 turned upright
        assertArrayEquals(new long[]{3500, 640, 480, 90}, Devices.header(new File(video)));
    }

    @Test
    public void pickerKeepsToItsLimits() throws Exception {
        for (int i = 0; i < 6; i++) {
            picture("DCIM/p" + i + ".jpg", 20, 20, 1000 + i);
        }
        Phone phone = new Phone().start(UploadActivity.class);
        FileSelectActivity.startMuti(phone.current(), FileSelectActivity.Type.IMAGE, 10, true);
        phone.settle();
        // This start request is refused with the toast shown, and no picker opens, so the form
        // stays current.
        assertEquals(Collections.singletonList("超过最大限制"), phone.toasts());
        assertTrue(phone.current() instanceof UploadActivity);

        phone.tap("+").tap("图片");
        listed(phone);
        for (int i = 0; i < 6; i++) {
            phone.tap("file_select", i);
        }
        // The sixth tap is over the limit of five, so it shows a single toast and is not added.
        assertEquals(Collections.singletonList("最多可选中5"), phone.toasts());
        phone.tap("确定");
        // Five picks plus the trailing empty entry make six.
        assertEquals(6, ((UploadActivity) phone.current()).imgDatas.size());
    }
}
