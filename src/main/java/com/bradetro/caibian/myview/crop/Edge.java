package com.bradetro.caibian.myview.crop;

import android.graphics.RectF;

/**
 * The four sides of the crop window, each holding its current coordinate (x for LEFT/RIGHT, y for
 * TOP/BOTTOM) in view pixels.
 */
enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    // smallest width/height of the crop window
    private static final float MIN_LENGTH = 60;

    private float coordinate;

    void initCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    float getCoordinate() {
        return coordinate;
    }

    void offset(float distance) {
        coordinate += distance;
    }

    boolean isOutsideMargin(RectF rect) {
        switch (this) {
            case LEFT:
                return coordinate < rect.left;
            case TOP:
                return coordinate < rect.top;
            case RIGHT:
                return coordinate > rect.right;
            default:
                return coordinate > rect.bottom;
        }
    }

    /**
     * Moves the edge to the touch point, kept inside rect and MIN_LENGTH away from the opposite edge.
     */
    void updateCoordinate(float x, float y, RectF rect) {
        switch (this) {
            case LEFT:
                coordinate = Math.max(rect.left, Math.min(x, RIGHT.coordinate - MIN_LENGTH));
                break;
            case TOP:
                coordinate = Math.max(rect.top, Math.min(y, BOTTOM.coordinate - MIN_LENGTH));
                break;
            case RIGHT:
                coordinate = Math.min(rect.right, Math.max(x, LEFT.coordinate + MIN_LENGTH));
                break;
            default:
                coordinate = Math.min(rect.bottom, Math.max(y, TOP.coordinate + MIN_LENGTH));
                break;
        }
    }
}
