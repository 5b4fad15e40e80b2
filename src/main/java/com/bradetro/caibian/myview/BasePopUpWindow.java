package com.bradetro.caibian.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Focusable popup that closes on an outside touch. bottom: full width (bottom sheet), otherwise
 * 80% of the screen width (centre dialog).
 */
public class BasePopUpWindow extends PopupWindow {

    public BasePopUpWindow(Context context, boolean bottom) {
        super(context);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        setWidth(bottom ? ViewGroup.LayoutParams.MATCH_PARENT : width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
