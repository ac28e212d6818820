package com.alvaza.graphics;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class Paint extends android.graphics.Paint {

    public Paint() {
    }

    public Paint(int flags) {
        super(flags);
    }

    public void setColorFilter(ColorMatrixColorFilter filter) {
        setColorFilter(filter == null ? null : new android.graphics.ColorMatrixColorFilter(filter.getColorMatrix()));
    }
}
