// Stand-in for ToolsFinal: only the members this app calls.
package cn.finalteam.toolsfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /** Decodes the image at about 1/scale of its size; null if it cannot be decoded. */
    public static Bitmap compressBitmapSmall(String path, int scale) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.max(1, scale);
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Replaces file (even an empty directory of that name) with a JPEG of quality 100; errors are ignored. */
    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
