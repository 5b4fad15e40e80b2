/*
 * Builds a horizontal row of tappable labels, one per entry of NAMES, and keeps one of them
 * highlighted as the current choice. A tap on a label calls setCurRadio with that label's index.
 * setCurRadio stores the index, repaints every label through show(), and then reports the old and
 * new index to the listener if one is set. curRadio starts at 0, so the first label is highlighted
 * right after construction. Calling setCurRadio from code notifies the listener the same way a tap
 * does.
 */
package com.bradetro.caibian.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.caibian.manager.UIUtils;

/**
 * Two-choice switch: index 0 is 16:9, index 1 is 4:3.
 */
public class RadioView extends LinearLayout {
    private static final String[] NAMES = {"16:9", "4:3"};
    private TextView[] items = new TextView[NAMES.length];
    private int curRadio;
    private RadioChangeInterface radioChangeInterface;

    public RadioView(Context context) {
        this(context, null);
    }

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied to a final local so that each click listener captures its own index rather
            // than the loop variable.
            final int index = i;
            items[i] = new TextView(context);
            items[i].setText(NAMES[i]);
            items[i].setGravity(Gravity.CENTER);
            items[i].setPadding(UIUtils.dp2px(15), UIUtils.dp2px(5), UIUtils.dp2px(15), UIUtils.dp2px(5));
            items[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurRadio(index);
                }
            });
            addView(items[i]);
        }
        show();
    }

    public void setRadioChangeInterface(RadioChangeInterface radioChangeInterface) {
        this.radioChangeInterface = radioChangeInterface;
    }

    public void setCurRadio(int pos) {
        int old = curRadio;
        curRadio = pos;
        show();
        // The listener runs after the repaint, and it also runs when pos equals the old index, so
        // repeated taps on the current choice still reach it.
        if (radioChangeInterface != null) radioChangeInterface.onChange(old, pos);
    }

    private void show() {
        for (int i = 0; i < items.length; i++) {
            boolean checked = i == curRadio;
            items[i].setTextColor(checked ? Color.WHITE : Color.GRAY);
            items[i].setBackgroundColor(checked ? Color.parseColor("#1aad19") : Color.TRANSPARENT);
        }
    }

    public interface RadioChangeInterface {
        void onChange(int oldPos, int newPos);
    }
}
