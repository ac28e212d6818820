/*
 * Writes every line under one shared tag, with the sub-tag and message joined as "sub: msg". Debug
 * and info lines are dropped until enableDebug(true) is called, and setTag changes the tag for all
 * later lines.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * The SDK's log: debug and info lines are written only in debug mode, warnings and errors always.
 */
public class LogUtil {

    /**
     * Static, so a change made by setTag reaches every caller at once.
     */
    private static String tag = "AlvaZa";
    private static boolean debug = false;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void d(String subTag, String msg) {
        // Checked on every call, so turning debug off silences later lines straight away.
        if (debug) {
            Log.d(tag, subTag + ": " + msg);
        }
    }

    public static void i(String subTag, String msg) {
        if (debug) {
            Log.i(tag, subTag + ": " + msg);
        }
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void w(String subTag, String msg) {
        Log.w(tag, subTag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void e(String subTag, String msg) {
        Log.e(tag, subTag + ": " + msg);
    }
}
