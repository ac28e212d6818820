package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a cubic Bezier easing curve through (0,0), two control points and (1,1); it also maps an
 * anchor point from a source rect into a target rect.
 */
public class CurveInterpolator {
    private final PointF c1, c2;
    private final VisualM.Interpolator2 interpolator;

    public CurveInterpolator(PointF c1, PointF c2, VisualM.Interpolator2 interpolator) {
        this.c1 = new PointF(c1.x, c1.y);
        this.c2 = new PointF(c2.x, c2.y);
        this.interpolator = interpolator;
    }

    public VisualM.Interpolator2 getInterpolator() {
        return interpolator;
    }

    /** Moves the point (fractions of source) to the same fractions of target, in place. */
    public void mapPoint(PointF point, Rect source, Rect target) {
        if (source == null || target == null || source.isEmpty()) {
            return;
        }
        float fx = (point.x * source.width() + source.left - target.left) / Math.max(1, target.width());
        float fy = (point.y * source.height() + source.top - target.top) / Math.max(1, target.height());
        point.set(fx, fy);
    }

    /** The control points as four little-endian floats. */
    public byte[] toBytes() {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(c1.x).putFloat(c1.y).putFloat(c2.x).putFloat(c2.y).array();
    }
}
