package com.bradetro.caibian;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bradetro.caibian.myview.ImagePicView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The phone's media store and storage over a folder of the host: a content provider for
 * MediaStore's authority "media" that lists the folder's pictures and videos (a video's thumbnail
 * is ".thumbnails/NAME.jpg" beside it, as a phone keeps them), and the folder as external storage,
 * where the app looks for documents. Used by the tests and by the Launcher (-Dmedia=FOLDER); the
 * tests also make the files they pick with it.
 */
public class Media extends ContentProvider {
    private static File folder;
    private final Map<String, Long> ids = new HashMap<>();
    // one in-memory database for the process: the rows are read anew at each query
    private static SQLiteDatabase db;

    public static void serve(File dir) {
        folder = dir;
        dir.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Writes these bytes to file, making its folder, and returns it.
     */
    public static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A file of the app's external files dir, where the tests keep the files they pick.
     */
    public static File file(String name, byte[] bytes) throws IOException {
        return write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name), bytes);
    }

    /**
     * A w x h picture in this format (png, jpg).
     */
    public static byte[] picture(String format, int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * The paths of a form's picture tiles.
     */
    public static List<String> paths(List<ImagePicView.ImgData> datas) {
        List<String> paths = new ArrayList<>();
        for (ImagePicView.ImgData data : datas) {
            paths.add(data.getPath());
        }
        return paths;
    }

    @Override
    public boolean onCreate() {
        if (db != null) {
            return true;
        }
        db = SQLiteDatabase.create(null);
        String file = "_id integer, _data text, _size integer, _display_name text, mime_type text, date_modified integer";
        db.execSQL("create table images (" + file + ")");
        db.execSQL("create table video (" + file + ", duration integer)");
        db.execSQL("create table thumbnails (_id integer, _data text, video_id integer, kind integer)");
        return true;
    }

    /**
     * content://media/external/images/media, .../video/media and .../video/thumbnails, read from
     * the folder as it is now.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        for (String table : new String[]{"images", "video", "thumbnails"}) {
            db.delete(table, null, null);
        }
        scan(folder);
        String table = "thumbnails".equals(uri.getLastPathSegment()) ? "thumbnails" : uri.getPathSegments().get(1);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    scan(file);
                }
                continue;
            }
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String mime = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                    : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4" : ext.equals("3gp") ? "video/3gpp" : null;
            if (mime == null) {
                continue;
            }
            Long id = ids.get(file.getPath());
            if (id == null) {
                id = ids.size() + 1L;
                ids.put(file.getPath(), id);
            }
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", file.getAbsolutePath());
            row.put("_size", file.length());
            row.put("_display_name", name);
            row.put("mime_type", mime);
            row.put("date_modified", file.lastModified() / 1000);
            boolean video = mime.startsWith("video");
            db.insert(video ? "video" : "images", null, row);
            File thumb = new File(dir, ".thumbnails/" + name.substring(0, name.lastIndexOf('.')) + ".jpg");
            if (video && thumb.isFile()) {
                row = new ContentValues();
                row.put("_id", id);
                row.put("_data", thumb.getAbsolutePath());
                row.put("video_id", id);
                row.put("kind", 3);
                db.insert("thumbnails", null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
