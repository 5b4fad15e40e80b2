/*
 * RecyclerView decoration that leaves a gap above each item. The gap is 1 dp by default, or a size
 * in pixels passed to the constructor.
 */
package com.bradetro.caibian.manager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecDecoration extends RecyclerView.ItemDecoration {
    private int divide = UIUtils.dp2px(1.0F);

    public RecDecoration() {
    }

    public RecDecoration(int divide) {
        this.divide = divide;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top offset is set, so the gap appears above every item, the first one included.
        outRect.set(0, divide, 0, 0);
    }
}
