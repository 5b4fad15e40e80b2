/*
 * Stacks a label above a NumberPicker that does not wrap past its ends. Callers set the label
 * text, set the range from a duration with setTime, then read the chosen second with getCurPos.
 */
package com.bradetro.caibian.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A labelled picker of whole seconds of a video.
 */
public class WheelView extends LinearLayout {
    private TextView name;
    private NumberPicker picker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        name = new TextView(context);
        picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        addView(name);
        addView(picker);
    }

    public void setName(String text) {
        name.setText(text);
    }

    /**
     * Range 0..durationMs in seconds; the end wheel starts at the last second.
     */
    public void setTime(long durationMs, boolean isEnd) {
        // Integer division truncates, so a duration of 4999 ms gives a maximum of 4, and the
        // trailing partial second cannot be selected.
        int max = (int) (durationMs / 1000);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(isEnd ? max : 0);
    }

    public int getCurPos() {
        return picker.getValue();
    }
}
