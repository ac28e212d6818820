/*
 * Sends editor warnings and errors to the Android log under the caller's tag; w and warn do the
 * same thing.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

/**
 * Warnings and errors of the editor models.
 */
public class EditorLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
