// Stand-in for XRichText: only the members this app calls.
package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RichTextView extends ScrollView {
    private final LinearLayout allLayout;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearAllLayout() {
        allLayout.removeAllViews();
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        // Each text becomes a plain TextView in the platform's default style, not one built from
        // XRichText's own layout.
        TextView textView = new TextView(getContext());
        textView.setText(text);
        allLayout.addView(textView, index);
    }
}
