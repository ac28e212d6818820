/*
 * Measures text with a paint: width in whole pixels, line height, and the baseline shift that
 * centres a line.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/**
 * Text measures of a paint.
 */
public class PaintUtils {

    public static int getWidth(Paint paint, String text) {
        // Rounded up so the width never falls short: 10.2 px becomes 11. Null text measures 0.
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /**
     * @return {line height, baseline offset below the line's vertical centre}
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative. With ascent -20 and descent 5 this gives height 25 and offset (20 -
        // 5) / 2 = 7, truncated from 7.5.
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent), (int) ((-fm.ascent - fm.descent) / 2)};
    }
}
