package com.bradetro.caibian.myview.crop;

import android.graphics.RectF;

/**
 * Helper class to scale the crop window by the given edges.<br>
 * The class is used to get the new crop window position by the given touch
 * movement.
 * 按所给定的边缘缩放剪切窗口的辅助类别。<br>
 * 该类用于按给定的触屏移动获取新的剪切窗口位置。
 */
class CropWindowScaleHelper {

    // the crop window edges the helper works on
    private Edge mHorizontalEdge;
    private Edge mVerticalEdge;

    /**
     * Create new helper to manage scale of given two edges.<br>
     * Each can be null if scaling for single edge.
     * 创建新的助手管理给定两个边缘的缩放。<br>
     * 每个如果为单边缩放时可以为空。
     */
    CropWindowScaleHelper(Edge horizontalEdge, Edge verticalEdge) {
        // Either edge may be null; a null edge is skipped, so a helper built with one edge scales
        // only that side.
        mHorizontalEdge = horizontalEdge;
        mVerticalEdge = verticalEdge;
    }

    /**
     * Update the crop window by requested touch movement.
     * Update the position of each given edge by the given touch movement.
     * 更新剪切窗口通过所需的触屏移动。
     * 通过给定的触屏移动更新每个给定边缘的位置。
     */
    void updateCropWindow(float x, float y, RectF imageRect) {
        // Each edge updates itself from the same touch point and image bounds.
        if (mHorizontalEdge != null) {
            mHorizontalEdge.updateCoordinate(x, y, imageRect);
        }
        if (mVerticalEdge != null) {
            mVerticalEdge.updateCoordinate(x, y, imageRect);
        }
    }
}
