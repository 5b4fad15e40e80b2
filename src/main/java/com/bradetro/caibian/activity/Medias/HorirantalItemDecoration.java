/*
 * Spaces items in a horizontal row and fills the background with the light_black color, which
 * shows through the gaps. The first item gets padding on every side, and later items leave out the
 * left padding, because the previous item's right padding already separates them, so each gap is
 * one padding wide.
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

public class HorirantalItemDecoration extends RecyclerView.ItemDecoration{

    private int padding = UIUtils.dp2px(5);

    private Paint paint;

    public HorirantalItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getColor(R.color.light_black));
    }

    /**
     * padding is given in dp; the raw value stored first is replaced by its pixel conversion.
     */
    public HorirantalItemDecoration(Context context, int padding) {
        this.padding = padding;
        paint = new Paint();
        paint.setColor(context.getColor(R.color.light_black));
        this.padding = UIUtils.dp2px(padding);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(parent.getChildLayoutPosition(view) ==0) {
            outRect.set(padding,padding,padding,padding);
        }else{
            outRect.set(0,padding,padding,padding);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        c.drawColor(paint.getColor());
    }
}
