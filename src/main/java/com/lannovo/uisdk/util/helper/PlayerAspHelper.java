/*
 * Turns a stored proportion into a usable ratio: 16/9 stays about 1.78, while 0, negatives, NaN
 * and infinity all fall back to 1.
 */
package com.lannovo.uisdk.util.helper;

/**
 * The preview's width-to-height ratio of a work's proportion value.
 */
public class PlayerAspHelper {

    /**
     * The proportion when it is a ratio, else square.
     */
    public static float getAsp(float proportion) {
        return proportion > 0 && !Float.isInfinite(proportion) ? proportion : 1f;
    }
}
