/*
 * RecyclerView decoration that insets each item on the left, top and right. The inset is 10 dp by
 * default, or a pixel value passed to the constructor.
 */
package com.bradetro.caibian.manager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecPaddingDecoration extends RecyclerView.ItemDecoration {
    private int padding = UIUtils.dp2px(10.0F);

    public RecPaddingDecoration() {
    }

    public RecPaddingDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom is zero, and the next item's top inset provides the space between rows. As a
        // result, the last item has no gap below it.
        outRect.set(padding, padding, padding, 0);
    }
}
