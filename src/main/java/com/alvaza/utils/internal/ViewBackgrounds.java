/*
 * Keeps one process-wide path in a static field; getPath returns null until the setter runs, and
 * each later call replaces it.
 */
package com.alvaza.utils.internal;

import android.content.Context;

/** The picture an image view shows behind its build when the view's holder is enabled. */
public class ViewBackgrounds {
    private static String path;

    public static void setViewFrameHolderPath(Context context, String path) {
        ViewBackgrounds.path = path;
    }

    public static String getPath() {
        return path;
    }
}
