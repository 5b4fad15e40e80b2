/*
 * Each shadow replaces a few real methods. The camera calls the shutter and JPEG callbacks at once
 * with a 640x480 picture. The recorder times start to stop with SystemClock and writes a
 * header-only .mp4 built by mp4(). The retriever parses any file with header() and registers its
 * duration, width, height and rotation before the base shadow takes over. mp4() and header() agree
 * on the fields they share, so a test can check a recording's length, size and rotation by reading
 * the file back.
 */
package com.bradetro.caibian;

import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;

/**
 * The phone's camera, recorder and media retriever under Robolectric (registered for every test
 * and the Launcher in robolectric.properties): the camera hands over a JPEG frame, the recorder
 * leaves an .mp4 at its output path, and the retriever reads a video's duration, size and rotation
 * from the .mp4's own header (mvhd and tkhd boxes).
 */
public class Devices {

    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, handed back to the JPEG callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The raw callback is never called; only the shutter and JPEG callbacks are, each when
            // it is non-null.
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                try {
                    jpeg.onPictureTaken(Media.picture("jpg", 640, 480), camera);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Implements(MediaRecorder.class)
    public static class HostRecorder extends ShadowMediaRecorder {
        /**
         * Uptime at start(). Robolectric controls this clock, so the recorded length equals how
         * far the test advanced it.
         */
        private long started;
        /**
         * Degrees from setOrientationHint, or 0 if it was never called; written into the track
         * matrix on stop.
         */
        private int rotation;

        @Implementation
        protected void setOrientationHint(int degrees) {
            rotation = degrees;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                // Width and height are whatever the base shadow recorded from setVideoSize;
                // Files.write replaces any file already at the output path.
                Files.write(Paths.get(getOutputPath()), mp4(SystemClock.uptimeMillis() - started, getVideoWidth(), getVideoHeight(), rotation));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class HostRetriever extends ShadowMediaMetadataRetriever {

        /**
         * A file without an .mp4 header is unreadable, as on a phone.
         */
        @Implementation
        @Override
        protected void setDataSource(String path) {
            long[] info = header(new File(path));
            if (info == null) {
                throw new IllegalArgumentException("setDataSource failed: " + path);
            }
            // The values are registered for this path before delegating, so the base shadow's
            // extractMetadata returns them as strings.
            addMetadata(path, METADATA_KEY_DURATION, String.valueOf(info[0]));
            addMetadata(path, METADATA_KEY_VIDEO_WIDTH, String.valueOf(info[1]));
            addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, String.valueOf(info[2]));
            addMetadata(path, METADATA_KEY_VIDEO_ROTATION, String.valueOf(info[3]));
            super.setDataSource(path);
        }
    }

    /**
     * The header of an .mp4 ms long, width x height, turned by rotation degrees: ftyp, and moov
     * with mvhd and one track's tkhd.
     */
    public static byte[] mp4(long ms, int width, int height, int rotation) {
        // 236 bytes: 20 for ftyp plus 216 for moov, which is an 8-byte header, mvhd of 108 bytes
        // and trak of 100 bytes holding tkhd of 92.
        ByteBuffer out = ByteBuffer.allocate(236);
        // ftyp: major brand isom, minor version, then one compatible brand.
        out.putInt(20).put(ascii("ftypisom")).putInt(0x200).put(ascii("isom"));
        out.putInt(216).put(ascii("moov"));
        // Version-0 mvhd: flags, creation and modification times, timescale 1000 so that durations
        // are in ms, the duration, rate 1.0 in 16.16 and volume 1.0 in 8.8.
        out.putInt(108).put(ascii("mvhd")).putInt(0).putLong(0).putInt(1000).putInt((int) ms).putInt(0x10000).putShort((short) 0x100);
        // Reserved bytes, then the identity matrix.
        out.put(new byte[10]);
        matrix(out, 0);
        // Pre-defined zero bytes and next track ID 2, which close the 108-byte box.
        out.put(new byte[24]).putInt(2);
        out.putInt(100).put(ascii("trak"));
        // Version-0 tkhd with flags 3 (enabled and in movie), two times, track ID 1, a reserved
        // word, the duration, then 16 zero bytes for layer, group, volume and reserved.
        out.putInt(92).put(ascii("tkhd")).putInt(3).putLong(0).putInt(1).putInt(0).putInt((int) ms).put(new byte[16]);
        matrix(out, rotation);
        // Width and height are 16.16 fixed point, so 640 is written as 640 << 16.
        out.putInt(width << 16).putInt(height << 16);
        return out.array();
    }

    private static void matrix(ByteBuffer out, int rotation) {
        // cos and sin are rounded to whole numbers, so only multiples of 90 degrees give an exact
        // rotation. For 90, cos = 0 and sin = 65536, so the rows read {0, 65536, 0} and {-65536,
        // 0, 0}, and the last entry is 1.0 in 2.30 fixed point.
        int cos = (int) Math.round(Math.cos(Math.toRadians(rotation))) << 16;
        int sin = (int) Math.round(Math.sin(Math.toRadians(rotation))) << 16;
        out.putInt(cos).putInt(sin).putInt(0).putInt(-sin).putInt(cos).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * {duration ms, width, height, rotation} from an .mp4's header (the size and rotation of its
     * first track with a picture, 0 without one), or null when the file has no such header.
     */
    static long[] header(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long[] moov : boxes(in, 0, in.length(), "moov")) {
                for (long[] mvhd : boxes(in, moov[0], moov[1], "mvhd")) {
                    in.seek(mvhd[0]);
                    // The version is the top byte of the first word; version 1 boxes use 64-bit
                    // times and duration.
                    boolean wide = in.readInt() >>> 24 == 1;
                    // Skips the creation and modification times: 16 bytes in version 1, 8 in
                    // version 0.
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                    // Converts to ms: 3500 units at timescale 1000 give 3500, and 2100 units at
                    // timescale 600 also give 3500.
                    long[] info = {duration * 1000 / scale, 0, 0, 0};
                    for (long[] trak : boxes(in, moov[0], moov[1], "trak")) {
                        for (long[] tkhd : boxes(in, trak[0], trak[1], "tkhd")) {
                            in.seek(tkhd[0]);
                            // Skips times, track ID, reserved and duration (32 bytes in version 1,
                            // 20 in version 0), plus 16 bytes of layer, group, volume and
                            // reserved, to reach the matrix.
                            in.skipBytes((in.readInt() >>> 24 == 1 ? 32 : 20) + 16);
                            int cos = in.readInt();
                            int sin = in.readInt();
                            // Skips the other seven matrix words to reach width and height.
                            in.skipBytes(28);
                            int width = in.readInt() >> 16;
                            int height = in.readInt() >> 16;
                            // Only the first track with a non-zero width counts, so a track
                            // without a picture that comes earlier does not set the size.
                            if (width > 0 && info[1] == 0) {
                                info[1] = width;
                                info[2] = height;
                                // Angle from the first matrix row. For the 90-degree matrix from
                                // mp4(), atan2(65536, 0) gives 90. For 270, sin is -65536, atan2
                                // gives -90, and adding 360 gives 270.
                                info[3] = (Math.round(Math.toDegrees(Math.atan2(sin, cos))) + 360) % 360;
                            }
                        }
                    }
                    // Returns after the first mvhd of a moov; a moov without an mvhd moves the
                    // search on to the next moov.
                    return info;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * The {body start, end} of each box of this type between from and to.
     */
    private static List<long[]> boxes(RandomAccessFile in, long from, long to, String type) throws IOException {
        List<long[]> found = new ArrayList<>();
        // A box header needs 8 bytes, so a shorter tail is ignored.
        while (from + 8 <= to) {
            in.seek(from);
            long size = in.readInt() & 0xffffffffL;
            byte[] name = new byte[4];
            in.readFully(name);
            long body = from + 8;
            // Size 1 means a 64-bit size follows the type, and the body starts 8 bytes later; size
            // 0 means the box runs to the end of the range.
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = to - from;
            }
            // A size smaller than its own header would leave from in place or move it backwards,
            // so scanning stops there.
            if (size < body - from) {
                break;
            }
            if (type.equals(new String(name, StandardCharsets.ISO_8859_1))) {
                found.add(new long[]{body, from + size});
            }
            from += size;
        }
        return found;
    }
}
