/*
 * point adds the top and bottom curves weighted by v and the left and right curves weighted by u,
 * then subtracts the bilinear corner surface both sums include; set corners and controls before
 * update.
 */
package com.mesh.core.grid.bezier;

import android.graphics.PointF;

/**
 * Stand-in for the animation player's bezier mesh (not served): a Coons patch whose four edges
 * are cubic curves between the corners, each edge bent by the two control points next to its
 * ends.
 */
public class BezierMesh extends Mesh {
    private final PointF[] controls = new PointF[8];

    /**
     * Control points: the top edge's and left edge's next to the top left corner, the top edge's
     * and right edge's next to the top right, the bottom edge's and left edge's next to the bottom
     * left, the bottom edge's and right edge's next to the bottom right.
     */
    public void setControlPoints(PointF topLeftTop, PointF topLeftLeft, PointF topRightTop,
                                 PointF topRightRight, PointF bottomLeftBottom, PointF bottomLeftLeft,
                                 PointF bottomRightBottom, PointF bottomRightRight) {
        controls[0] = topLeftTop;
        controls[1] = topLeftLeft;
        controls[2] = topRightTop;
        controls[3] = topRightRight;
        controls[4] = bottomLeftBottom;
        controls[5] = bottomLeftLeft;
        controls[6] = bottomRightBottom;
        controls[7] = bottomRightRight;
    }

    @Override
    protected PointF point(float u, float v) {
        PointF tl = corners[0], tr = corners[1], bl = corners[2], br = corners[3];
        PointF top = cubic(tl, controls[0], controls[2], tr, u);
        PointF bottom = cubic(bl, controls[4], controls[6], br, u);
        PointF left = cubic(tl, controls[1], controls[5], bl, v);
        PointF right = cubic(tr, controls[3], controls[7], br, v);
        PointF corner = bilinear(tl, tr, bl, br, u, v);
        return new PointF((1 - v) * top.x + v * bottom.x + (1 - u) * left.x + u * right.x - corner.x,
                (1 - v) * top.y + v * bottom.y + (1 - u) * left.y + u * right.y - corner.y);
    }

    private static PointF cubic(PointF p0, PointF p1, PointF p2, PointF p3, float t) {
        float s = 1 - t;
        float a = s * s * s, b = 3 * s * s * t, c = 3 * s * t * t, d = t * t * t;
        return new PointF(a * p0.x + b * p1.x + c * p2.x + d * p3.x,
                a * p0.y + b * p1.y + c * p2.y + d * p3.y);
    }
}
