/*
 * Immutable pair read by EditDragView, which scales the rect by its own size and rotates the
 * outline by mAngle degrees about the rect's centre.
 */
package com.lannovo.uisdk.widget.edit;

import android.graphics.RectF;

/**
 * Another area shown beside the one being edited: its rect (fractions of the view) and angle.
 */
public class AreaInfo {
    final RectF mRectF;
    final float mAngle;

    public AreaInfo(RectF rectF, float angle) {
        mRectF = rectF;
        mAngle = angle;
    }
}
