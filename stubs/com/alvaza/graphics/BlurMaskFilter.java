package com.alvaza.graphics;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class BlurMaskFilter extends android.graphics.BlurMaskFilter {

    public enum Blur {
        NORMAL, SOLID, OUTER, INNER
    }

    public BlurMaskFilter(float radius, Blur style) {
        super(Math.max(radius, 0.01f), android.graphics.BlurMaskFilter.Blur.values()[style.ordinal()]);
    }

    /** style is the ordinal of Blur (0 normal ... 3 inner); others count as normal. */
    public BlurMaskFilter(float radius, int style) {
        this(radius, style >= 0 && style < Blur.values().length ? Blur.values()[style] : Blur.NORMAL);
    }

    /**
     * A radial (zoom) blur around the centre (fractions of the layer); the software stand-in blurs
     * evenly by the amount instead.
     */
    public BlurMaskFilter(float amount, boolean zoom, float centerX, float centerY) {
        this(amount, Blur.NORMAL);
    }
}
