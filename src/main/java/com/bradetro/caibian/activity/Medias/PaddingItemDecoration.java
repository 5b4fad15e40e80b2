/*
 * Adds even spacing around RecyclerView items and fills the list background with one color. The
 * first item (layout position 0) gets padding on all four sides. Every other item gets it only on
 * the left, right and bottom, so two neighbouring items are separated by one padding, not two.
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

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int padding = UIUtils.dp2px(5);
    private Paint paint;

    public PaddingItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getColor(R.color.bg));
    }

    public PaddingItemDecoration(Context context, int padding) {
        this.padding = padding;
        paint = new Paint();
        paint.setColor(context.getColor(R.color.bg));
        // The padding argument is read as dp, so the stored value is the converted pixel count;
        // the default is 5 dp.
        this.padding = UIUtils.dp2px(padding);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.set(padding, padding, padding, padding);
        } else {
            outRect.set(padding, 0, padding, padding);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // This runs before the items are drawn, so the whole canvas, including the gaps left by
        // getItemOffsets, shows the background color.
        c.drawColor(paint.getColor());
    }

}
