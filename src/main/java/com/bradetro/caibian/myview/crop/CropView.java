/*
 * Overlays a crop window on another view without drawing any image. setTargetView copies the
 * target's FrameLayout parameters, so this view takes the same size and gravity. onSizeChanged
 * resets the window to 10% inside its own bounds, and getCroppedImage reports the window as
 * fractions of the view. Drawing and touch use CropImageView's static methods and the same shared
 * Edge coordinates.
 */
package com.bradetro.caibian.myview.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bradetro.caibian.manager.UIUtils;

/**
 * Crop window laid over a target view in the same FrameLayout.
 */
public class CropView extends View {
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint();
    private CropWindowScaleHelper helper;

    public CropView(Context context) {
        super(context);
        paint.setStrokeWidth(UIUtils.dp2px(2));
    }

    /**
     * Takes the target's size and gravity; add this view to the target's parent afterwards.
     */
    public void setTargetView(View target) {
        // The target's layout parameters must be FrameLayout.LayoutParams, or the cast throws.
        setLayoutParams(new FrameLayout.LayoutParams((FrameLayout.LayoutParams) target.getLayoutParams()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        CropImageView.initEdges(bounds);
    }

    /**
     * The window as fractions 0..1 of the target's width and height.
     */
    public RectF getCroppedImage() {
        // Before layout the bounds are empty, so the initial 10% inset is returned directly and
        // nothing is divided by a zero width or height.
        if (bounds.isEmpty()) return new RectF(0.1f, 0.1f, 0.9f, 0.9f);
        return new RectF(Edge.LEFT.getCoordinate() / bounds.width(), Edge.TOP.getCoordinate() / bounds.height(),
                Edge.RIGHT.getCoordinate() / bounds.width(), Edge.BOTTOM.getCoordinate() / bounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bounds.isEmpty()) CropImageView.drawWindow(canvas, bounds, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bounds.isEmpty()) return false;
        helper = CropImageView.onTouch(this, event, helper, bounds);
        return true;
    }
}
