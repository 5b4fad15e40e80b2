/*
 * Gives every grid cell the same padding on all four sides and paints the whole list background in
 * one color, so the gaps between cells show as lines of that color.
 */
package com.bradetro.caibian.activity.Medias;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    private int color;
    /**
     * Defaults to 5 dp; the padding argument of the other constructors is also in dp and is
     * converted to pixels.
     */
    private int padding = UIUtils.dp2px(5);

    public GridItemDecoration(Context context) {
        mContext = context;
        color = mContext.getColor(R.color.bg);
    }

    public GridItemDecoration(Context context, int padding) {
        this(context);
        this.padding = UIUtils.dp2px(padding);
    }

    public GridItemDecoration(Context context, int padding, int color) {
        this(context, padding);
        this.color = color;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(padding, padding, padding, padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Painted beneath the cells, so the color shows only through the padding.
        c.drawColor(color);
    }
}
