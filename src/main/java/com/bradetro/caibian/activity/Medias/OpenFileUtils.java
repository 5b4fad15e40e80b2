/*
 * Opens a local file with an ACTION_VIEW chooser. From Android N the file is shared through
 * FileProvider content URIs with read access granted; before that a plain file URI is used. The
 * MIME type is chosen by getFileType, which maps by file extension.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app that can show its type.
 */
public class OpenFileUtils {

    /**
     * Must equal the authority of the FileProvider the app declares, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.bradetro.caibian.fileprovider";

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, getFileType(file));
        // The chooser intent is a new intent, so it needs NEW_TASK of its own.
        context.startActivity(Intent.createChooser(intent, "打开文件").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // MIME type from the file extension; Office files map to the old Office types the picker
    // looks for; "*/*" when unknown.
    public static String getFileType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Lower-cased with Locale.ROOT so that, for example, "Report.DOCX" becomes "docx" whatever
        // the device locale, and maps to application/msword.
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "doc":
            case "docx":
                return "application/msword";
            case "xls":
            case "xlsx":
                return "application/vnd.ms-excel";
            case "ppt":
            case "pptx":
                return "application/vnd.ms-powerpoint";
            case "pdf":
                return "application/pdf";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
