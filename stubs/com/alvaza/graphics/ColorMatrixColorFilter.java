package com.alvaza.graphics;

import android.graphics.ColorMatrix;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class ColorMatrixColorFilter {

    private final ColorMatrix matrix = new ColorMatrix();

    public ColorMatrixColorFilter(ColorMatrix matrix) {
        setColorMatrix(matrix);
    }

    public void setColorMatrix(ColorMatrix matrix) {
        if (matrix == null) {
            this.matrix.reset();
        } else {
            this.matrix.set(matrix);
        }
    }

    public ColorMatrix getColorMatrix() {
        return matrix;
    }
}
