/*
 * Collects static file helpers around a folder tree on external storage: path constants, copying,
 * recursive delete and size, readable sizes and durations, an MD5 digest and a category by
 * extension. The path constants are computed once when the class loads. Failures show as return
 * values, false from copyFile and an empty string from getFileMD5, while getFolderSize declares
 * Exception.
 */
package com.bradetro.caibian.manager;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * App folders on external storage and small file helpers.
 */
public class FileUtils {

    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "caibian";
    public static final String CACHEPATH = ROOT + File.separator + "cache";
    public static final String IMAGEPATH = ROOT + File.separator + "images";
    public static final String USERICON = ROOT + File.separator + "usericon.png";// a file, not a folder
    public static final String VIDEO = ROOT + File.separator + "video";
    public static final String APP_DOWNLOAD = ROOT + File.separator + "download";

    // getFileType codes
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_DOC = 4;

    public static boolean copyFile(File src, File dst) {
        if (src == null || !src.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        // Creates missing parent folders first; the mkdirs result is unchecked, so a failure
        // surfaces as an exception from FileOutputStream, caught below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dst, so the copy replaces its contents.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file; only the len bytes read are written, so a short last
            // chunk is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O error returns false, and dst may be left partly written.
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    /**
     * Deletes everything under path; the folder itself too when deleteThisPath.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always removed with their contents, so deleteThisPath applies
                    // only to the top folder.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // A plain file is always deleted, a directory only when deleteThisPath; e.g.
        // deleteFolderFile(CACHEPATH, false) empties the cache folder but keeps it.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) throws Exception {
        // A null or missing path counts as 0 and a plain file as its own length; folders sum their
        // children recursively.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    public static String getFormatSize(long size) {
        // Units step by 1024. E.g. 1536 gives kb 1.5, not below 1, then mb about 0.0015, below 1,
        // so "1.50KB"; 500 gives kb under 1 and returns "500B" with no decimals.
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // GB is the largest unit; 1024^4 bytes prints as "1024.00GB".
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * ms to "mm:ss", or "h:mm:ss" from one hour.
     */
    public static String getFormatDuration(int ms) {
        // Integer division drops leftover milliseconds, so 59999 ms shows as 00:59.
        int total = ms / 1000;
        int h = total / 3600;
        // Minutes wrap at each hour. E.g. 3725000 ms is 3725 s: h 1, m 2, s 5, giving "1:02:05";
        // 125000 ms gives "02:05".
        int m = total % 3600 / 60;
        int s = total % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /**
     * Hex MD5 of the file contents, "" if it cannot be read.
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            // Java platforms must support MD5, so the catch serves mainly a missing or unreadable
            // file.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros and prints a Byte as unsigned, so the result is always
                // 32 lowercase hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Category of a file by its extension: TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_DOC or TYPE_UNKNOWN.
     */
    public static int getFileType(String path) {
        if (path == null) {
            return TYPE_UNKNOWN;
        }
        // The last dot decides, so "clip.old.mp4" is a video; "dir.v2/notes" yields "v2/notes",
        // which falls to TYPE_UNKNOWN.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_UNKNOWN;
        }
        // Locale.ROOT keeps lowercasing the same in every device locale, so "IMG.JPG" matches jpg.
        switch (path.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return TYPE_IMAGE;
            case "mp3":
            case "wav":
            case "aac":
            case "amr":
            case "m4a":
            case "ogg":
                return TYPE_AUDIO;
            case "mp4":
            case "3gp":
            case "avi":
            case "mkv":
            case "mov":
                return TYPE_VIDEO;
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "txt":
                return TYPE_DOC;
        }
        // Unlisted extensions, and a path ending in a dot, which gives an empty extension, land
        // here.
        return TYPE_UNKNOWN;
    }
}
