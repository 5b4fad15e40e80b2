package com.bradetro.caibian.myview.crop;

import android.graphics.RectF;

/**
 * Helper class to move and keep the move position of the crop window in the
 * given bounds.<br>
 * The class is used to get the new crop window position by the given touch
 * movement while keeping the window in the given bounds.
 * 移动辅助类，剪切窗口的移动位置并保持在给定的范围内。<br>
 * 该类用于在保持给定边界内的窗口时按给出的触摸移动获取新的剪切窗口位置。
 */
class CropWindowMoveHelper extends CropWindowScaleHelper {

    /**
     * Creates a move helper; moving works on all four edges, so no single
     * edges are passed to the scale helper.
     */
    CropWindowMoveHelper() {
        super(null, null);
    }

    /**
     * Updates the crop window by the movement of the touch,
     * see {@link CropWindowScaleHelper#updateCropWindow} for more info.<br>
     * For move we will adjust the edge by the same given value and keep the
     * requested size of the window and not allow the window to go out of the
     * bounds, bounds are defined by the image size.
     * 通过触屏移动更新剪切窗口相关信息见{@link CropWindowScaleHelper#updateCropWindow}。<br>
     * 对于移动相同的边缘我们将调整通过给定的值保持窗口的大小不允许窗口超出范围，边界是由图像大小定义的。
     */
    @Override
    void updateCropWindow(float x, float y, RectF imageRect) {

        // get the current edge values, this method is called continuously on
        // moves
        // so we can expect the Edge values to change
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // calculate the offset from the current center to the touch point
        float offsetX = x - (left + right) / 2;
        // The offset runs from the window's current center to the touch point, so the window
        // recenters on the finger. Example: left 100, right 300, x 250 gives 50, moving the edges
        // to 150 and 350.
        float offsetY = y - (top + bottom) / 2;

        // temp set the new edge values
        Edge.LEFT.offset(offsetX);
        // All four edges shift by the same amounts, so the width and height stay as they were
        // before any clamping.
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);

        // save off the adjustments that needs to happen on the edge to get it
        // into
        // place
        if (Edge.LEFT.isOutsideMargin(imageRect)) {
            float oldLeft = Edge.LEFT.getCoordinate();

            // position the edge on the image margin
            Edge.LEFT.initCoordinate(imageRect.left);
            // The adjustment is read back from the edge rather than taken from imageRect.left.
            // Example: left at -20 clamped to 0 gives 20, and right also moves by 20.
            float adjustment = Edge.LEFT.getCoordinate() - oldLeft;
            // Moving the opposite edge by the same amount keeps the requested width while pulling
            // the window back inside.
            Edge.RIGHT.offset(adjustment);

        } else if (Edge.RIGHT.isOutsideMargin(imageRect)) {
            float oldRight = Edge.RIGHT.getCoordinate();

            // position the edge on the image margin
            Edge.RIGHT.initCoordinate(imageRect.right);
            float adjustment = Edge.RIGHT.getCoordinate() - oldRight;
            Edge.LEFT.offset(adjustment);
        }

        // The vertical axis is checked separately from the horizontal one, so a move past a corner
        // is pulled back on both axes.
        if (Edge.TOP.isOutsideMargin(imageRect)) {
            float oldTop = Edge.TOP.getCoordinate();

            // position the edge on the image margin
            Edge.TOP.initCoordinate(imageRect.top);
            float adjustment = Edge.TOP.getCoordinate() - oldTop;
            Edge.BOTTOM.offset(adjustment);
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect)) {
            float oldBottom = Edge.BOTTOM.getCoordinate();

            // position the edge on the image margin
            Edge.BOTTOM.initCoordinate(imageRect.bottom);
            float adjustment = Edge.BOTTOM.getCoordinate() - oldBottom;
            Edge.TOP.offset(adjustment);
        }
    }
}
