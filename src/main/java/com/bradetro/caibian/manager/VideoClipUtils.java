/*
 * Holds only a log tag set to the class's simple name.
 */
package com.bradetro.caibian.manager;

public class VideoClipUtils {

    private static final String TAG = VideoClipUtils.class.getSimpleName();

}
