package com.bradetro.caibian.manager;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.util.Log;

import java.io.File;

/**
 * Builds ffmpeg argument strings and runs them through EpEditor; the commented lines are reference
 * commands.
 */
public class FFmpegUtils {
    public static void changeVideo() {
        //将mp4文件通过地址解析，存于内存中:ffmpeg -i file.mp4
        //窃流视频：ffmpeg -y -i source.mp4 -vcodec copy -acodec copy -vbsf h264_mp4toannexb output.h264
        //将视频转成图片:ffmpeg -i 04.mp4 -r 1 output/example_%d.jpg
        //转音频：ffmpeg -i 04.mp4 attach.mp3
        //截图：ffmpeg -i 04.mp4 -y -f image2 -ss 00:00:01 -t 0.001 1.jpg
        //视频中的第2秒：ffmpeg -i 04.mp4 -y -f image2 -ss 2 -t 0.001 2.jpg
        //生成gif	-vframes：帧的个数

        //生成视频：ffmpeg -f image2 -i aa_%d.jpg output.mp4

        //录屏：ffmpeg -f gdigrab -i desktop -r 5 out.mkv
    }

    public static void catchScreen() {
        //录屏：ffmpeg -f gdigrab -i desktop -r 5 out.mkv
    }

    public static void catchAudio() {

    }

    public static void mataData(String inputPath, String outputPath) {
        String cmd = "-i " + inputPath + " -f ffmetadata -y " + outputPath;
        EpEditor.execCmd(cmd, 0, new OnEditorListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                Log.w("6666", "faild");
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * pre is the number of frames written to the gif (-vframes); -y overwrites an existing output.
     */
    public static void generateGif(String input, String output, long pre, OnEditorListener l) {
        //生成gif	-vframes：帧的个数
        String cmd = "-i " + input + " -vframes "+pre+" -y -f gif " + output;
        EpEditor.execCmd(cmd, 0, l);
    }

    /**
     * duration is the seek position in seconds (-ss), and -t 0.001 keeps a single frame. E.g.
     * duration 2 grabs the frame at second 2.
     */
    public static void generateImage(String input, String output, long duration, OnEditorListener l) {
        //-i：输入文件
        //-y：覆盖输出文件if it already exists.

        //截图：ffmpeg -i 04.mp4 -y -f image2 -ss 00:00:01 -t 0.001 1.jpg
        //视频中的第2秒：ffmpeg -i 04.mp4 -y -f image2 -ss 2 -t 0.001 2.jpg
        String cmd = "-i " + input + " -y -f image2 -ss " + duration + " -t 0.001 " + output;
        EpEditor.execCmd(cmd, 0, l);
    }

    /**
     * One frame per second of video becomes output/example_1.jpg, example_2.jpg and so on; the
     * output directory must already exist.
     */
    public static void generateImages(String input, String output, OnEditorListener l) {
        //-r: 每秒放多少帧 -s: 宽高
        //将视频转成图片:ffmpeg -i 04.mp4 -r 1 output/example_%d.jpg
        String cmd = "-i " + input + " -r 1 " + output + File.separator + "example_%d.jpg";
        EpEditor.execCmd(cmd, 0, l);
    }
}
