/*
 * update stores point's x,y at 11 by 11 positions, u and v stepping by 0.1, row by row; rows and
 * columns are fixed at 10.
 */
package com.mesh.core.grid.bezier;

import android.graphics.PointF;

/**
 * Stand-in for the animation player's mesh library (not served): a grid of vertices spanned
 * bilinearly between four corners (top left, top right, bottom left, bottom right), in the
 * vertex order of Canvas.drawBitmapMesh.
 */
public class Mesh {
    protected static final int SIZE = 10;
    protected final PointF[] corners = new PointF[4];
    private final float[] vertices = new float[(SIZE + 1) * (SIZE + 1) * 2];

    public void setCorners(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomLeft;
        corners[3] = bottomRight;
    }

    public void update() {
        int i = 0;
        for (int row = 0; row <= SIZE; row++) {
            for (int column = 0; column <= SIZE; column++) {
                PointF p = point(column / (float) SIZE, row / (float) SIZE);
                vertices[i++] = p.x;
                vertices[i++] = p.y;
            }
        }
    }

    /**
     * The point at (u, v) of the unit square, u along the top edge and v down the left one.
     */
    protected PointF point(float u, float v) {
        return bilinear(corners[0], corners[1], corners[2], corners[3], u, v);
    }

    protected static PointF bilinear(PointF tl, PointF tr, PointF bl, PointF br, float u, float v) {
        float x = (1 - v) * ((1 - u) * tl.x + u * tr.x) + v * ((1 - u) * bl.x + u * br.x);
        float y = (1 - v) * ((1 - u) * tl.y + u * tr.y) + v * ((1 - u) * bl.y + u * br.y);
        return new PointF(x, y);
    }

    public int getColumns() {
        return SIZE;
    }

    public int getRows() {
        return SIZE;
    }

    public float[] getVertices() {
        return vertices;
    }
}
