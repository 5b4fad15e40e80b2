/*
 * Draws a thin horizontal divider under each visible RecyclerView item. getItemOffsets reserves
 * lineSize pixels below every item. onDraw then paints a rectangle into exactly that strip, inset
 * by linePadding from the list's own left and right padding. Sizes passed to the constructors are
 * in dp and converted to pixels. The defaults are a 0.5 dp line with a 10 dp inset.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private int lineSize = UIUtils.dp2px(0.5f);
    private int linePadding = UIUtils.dp2px(10);
    private Paint paint;

    public SimpleItemDecoration(Context context, float lineSize) {
        // Delegating first sets up the paint; the default lineSize is then replaced with the
        // converted argument.
        this(context);
        this.lineSize = UIUtils.dp2px(lineSize);
    }

    public SimpleItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getColor(R.color.bg_dark));
    }

    public SimpleItemDecoration(Context context, float lineSize, float linePadding) {
        this(context);
        this.lineSize = UIUtils.dp2px(lineSize);
        this.linePadding = UIUtils.dp2px(linePadding);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, and it must equal the line thickness drawn in onDraw, or
        // the divider would overlap the next item.
        outRect.set(0, 0, 0, lineSize);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        // This is the right edge, not a width: for example, a measured width of 1080 px with 20 px
        // right padding and a 30 px linePadding ends the line at x = 1030.
        int width = parent.getMeasuredWidth() - paddingRight;
        int childCount = parent.getChildCount();
        // getChildCount covers only attached child views, so dividers are drawn just for items
        // currently laid out.
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // The line starts right below the child's bottom margin, in the strip that
            // getItemOffsets reserved.
            int fromTop = childView.getBottom() + lp.bottomMargin;
            int toBottom = fromTop + lineSize;
            c.drawRect(paddingLeft + linePadding, fromTop, width - linePadding, toBottom, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
