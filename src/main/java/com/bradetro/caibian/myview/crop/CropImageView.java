/*
 * Draws a bitmap scaled to fit and centred in the view, overlays a crop window whose four sides
 * live in the Edge constants, and converts that window back into a sub-bitmap. setImageBitmap and
 * onSizeChanged both call initWindow, which recomputes the drawn rectangle and resets the window
 * to 10% inside it. Touch events go through the static onTouch, and the helper it picks on a down
 * event is kept for the following moves. Edge coordinates are enum-wide, so CropView, which uses
 * the same static methods, moves this same window.
 */
package com.bradetro.caibian.myview.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradetro.caibian.manager.UIUtils;

/**
 * Shows a bitmap fitted into the view with a crop window that is dragged (inside) or resized (near
 * an edge) by touch.
 */
public class CropImageView extends View {
    private Bitmap bitmap;
    // where the bitmap is drawn; bitmap pixels until the view has a size
    private final RectF imageRect = new RectF();
    private final Paint paint = new Paint();
    /**
     * Kept between touch events: set on down, reused on each move, and cleared by any other
     * action.
     */
    private CropWindowScaleHelper helper;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(UIUtils.dp2px(2));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        initWindow();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initWindow();
    }

    private void initWindow() {
        if (bitmap == null) return;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Before layout the width and height are 0, so the rectangle stays in bitmap pixels;
        // onSizeChanged calls initWindow again once the view has a real size.
        if (getWidth() == 0 || getHeight() == 0) {
            imageRect.set(0, 0, bw, bh);
        } else {
            // Fit example: a 200x100 bitmap in a 400x400 view gives min(2, 4) = 2, so it is drawn
            // 400x200 with left 0 and top (400 - 200) / 2 = 100.
            float scale = Math.min(getWidth() / bw, getHeight() / bh);
            float left = (getWidth() - bw * scale) / 2;
            float top = (getHeight() - bh * scale) / 2;
            imageRect.set(left, top, left + bw * scale, top + bh * scale);
        }
        initEdges(imageRect);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        // Maps view pixels back to bitmap pixels. With the example above, scale = 200 / 400 = 0.5,
        // and the initial window 40..360 by 120..280 becomes x 20, y 10, size 160x80.
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, (int) ((Edge.LEFT.getCoordinate() - imageRect.left) * scale));
        int y = Math.max(0, (int) ((Edge.TOP.getCoordinate() - imageRect.top) * scale));
        // Clamped so the region never runs past the bitmap's right or bottom edge; the Math.max(1,
        // ...) calls below keep each size at least 1.
        int w = Math.min(bitmap.getWidth() - x, (int) ((Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) * scale));
        int h = Math.min(bitmap.getHeight() - y, (int) ((Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate()) * scale));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, null);
        drawWindow(canvas, imageRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        // The returned helper is stored so the next move event uses the helper picked on down.
        helper = onTouch(this, event, helper, imageRect);
        return true;
    }

    /**
     * The crop window starts as the bounds inset by 10% on each side.
     */
    static void initEdges(RectF bounds) {
        Edge.LEFT.initCoordinate(bounds.left + bounds.width() / 10);
        Edge.TOP.initCoordinate(bounds.top + bounds.height() / 10);
        Edge.RIGHT.initCoordinate(bounds.right - bounds.width() / 10);
        Edge.BOTTOM.initCoordinate(bounds.bottom - bounds.height() / 10);
    }

    /**
     * Shades the bounds outside the window and outlines the window.
     */
    static void drawWindow(Canvas canvas, RectF bounds, Paint paint) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(bounds.left, bounds.top, bounds.right, t, paint);
        canvas.drawRect(bounds.left, b, bounds.right, bounds.bottom, paint);
        canvas.drawRect(bounds.left, t, l, b, paint);
        canvas.drawRect(r, t, bounds.right, b, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(l, t, r, b, paint);
    }

    /**
     * Down picks the helper (edges near the finger scale, inside the window moves), move applies
     * it; returns the helper to keep for the next event.
     */
    static CropWindowScaleHelper onTouch(View view, MotionEvent event, CropWindowScaleHelper helper, RectF bounds) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float radius = UIUtils.dp2px(20);
                float l = Edge.LEFT.getCoordinate();
                float t = Edge.TOP.getCoordinate();
                float r = Edge.RIGHT.getCoordinate();
                float b = Edge.BOTTOM.getCoordinate();
                // A down more than radius outside the window on any side touches nothing, and
                // later moves are ignored until the next down.
                if (x < l - radius || x > r + radius || y < t - radius || y > b + radius) return null;
                // Top is tested before bottom and left before right, so in a window smaller than
                // twice the radius the top and left edges win.
                Edge horizontal = Math.abs(y - t) < radius ? Edge.TOP : Math.abs(y - b) < radius ? Edge.BOTTOM : null;
                Edge vertical = Math.abs(x - l) < radius ? Edge.LEFT : Math.abs(x - r) < radius ? Edge.RIGHT : null;
                // Inside the window but out of reach of every edge, the whole window is dragged;
                // near one edge or a corner, those edges are resized.
                if (horizontal == null && vertical == null) return new CropWindowMoveHelper();
                return new CropWindowScaleHelper(horizontal, vertical);
            case MotionEvent.ACTION_MOVE:
                if (helper != null) {
                    helper.updateCropWindow(x, y, bounds);
                    view.invalidate();
                }
                return helper;
            // Up, cancel and every other action drop the helper, which ends the gesture.
            default:
                return null;
        }
    }
}
