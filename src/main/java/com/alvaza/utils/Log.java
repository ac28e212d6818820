/*
 * Thin wrapper over android.util.Log that drops debug and info lines unless LogUtil reports debug
 * mode. Warnings and errors always go through.
 */
package com.alvaza.utils;

import com.alvaza.base.lib.utils.LogUtil;

/**
 * The SDK's public log: debug and info lines only in debug mode (see {@link LogUtil}).
 */
public class Log {

    public static void d(String tag, String msg) {
        // Checked on every call, so switching debug mode takes effect at once.
        if (LogUtil.isDebug()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LogUtil.isDebug()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
