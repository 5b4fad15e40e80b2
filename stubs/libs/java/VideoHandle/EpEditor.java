// Stand-in for EpMedia's FFmpeg editor: copies instead of transcoding; only the members this app calls.
package VideoHandle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Listeners are called on a background thread, as with the native editor. */
public class EpEditor {

    public static class OutputOption {
        final String outPath;
        public int frameRate;
        public int bitRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Clip and crop are only checked for sane values; the output is a copy of the input file. */
    public static void exec(final EpVideo video, final OutputOption option, final OnEditorListener listener) {
        new Thread(() -> {
            File in = new File(video.path);
            if (!in.canRead() || video.clipDuration <= 0 || video.cropWidth <= 0 || video.cropHeight <= 0) {
                listener.onFailure();
                return;
            }
            File out = new File(option.outPath);
            out.getParentFile().mkdirs();
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } catch (Exception e) {
                listener.onFailure();
                return;
            }
            listener.onProgress(1f);
            listener.onSuccess();
        }).start();
    }

    /** Understands only "-i <video> -r 1 <dir>/<name>_%d.jpg" (one frame per second); anything else fails. */
    public static void execCmd(final String cmd, final long duration, final OnEditorListener listener) {
        new Thread(() -> {
            String[] args = cmd.split(" ");
            boolean ok = args.length == 5 && args[0].equals("-i") && args[2].equals("-r") && args[3].equals("1")
                    && args[4].contains("%d") && extractFrames(args[1], args[4]);
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }).start();
    }

    private static boolean extractFrames(String input, String outPattern) {
        if (!new File(input).canRead()) {
            return false;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(input);
            String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long seconds = Math.max(1, ms == null ? 0 : (Long.parseLong(ms) + 500) / 1000);
            for (int i = 1; i <= seconds; i++) {
                Bitmap frame = mmr.getFrameAtTime((i - 1) * 1000000L);
                if (frame == null) {
                    // no decoder available (e.g. Robolectric): a plain grey frame keeps the strip filled
                    frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.DKGRAY);
                }
                try (OutputStream os = new FileOutputStream(outPattern.replace("%d", String.valueOf(i)))) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
