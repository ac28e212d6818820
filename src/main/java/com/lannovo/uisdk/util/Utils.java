/*
 * Static helpers for converting between seconds and milliseconds, making random ids and showing
 * short toasts.
 */
package com.lannovo.uisdk.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Random;

public class Utils {
    private static final Random RANDOM = new Random();

    public static int s2ms(float s) {
        // Rounds to the nearest millisecond: 2.5 s gives 2500.
        return Math.round(s * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    /**
     * A random positive id for stickers and scenes.
     */
    public static int getId() {
        // Values range from 0 to Integer.MAX_VALUE - 1, and because they are random, two ids can
        // repeat.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static void autoToastNomal(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
