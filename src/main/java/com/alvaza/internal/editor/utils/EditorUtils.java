/*
 * Keeps the application context and a debug flag set by init, and offers static helpers the editor
 * models call. These look up a mime type from a content provider or a file extension, parse URIs
 * of three schemes, compare with nulls allowed, check the call stack, and compute the played
 * length of a clip on a speed curve. getMimeType relies on init for content URIs; without a
 * context those fall through to the extension lookup.
 */
package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.models.SpeedCurvePoint;

import java.util.List;

/**
 * Small helpers of the editor layer: the app context, mime types, content URIs, equality and the
 * length of a clip played along a speed curve.
 */
public class EditorUtils {
    private static Context appContext;
    private static boolean debug;

    public static void init(Context context, boolean debugMode, String libraryDir) {
        // The application context is kept rather than the one passed, so the static field does not
        // hold an activity.
        appContext = context == null ? null : context.getApplicationContext();
        debug = debugMode;
    }

    /** The mime type of a content URI (from its provider) or of a file (from its extension). */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = parseUri(path);
        if (uri != null && "content".equals(uri.getScheme()) && appContext != null) {
            return appContext.getContentResolver().getType(uri);
        }
        // getFileExtensionFromUrl gives no extension for names with spaces, so spaces become
        // underscores first. The map's keys are lower case, hence the toLowerCase.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        return TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    /** A URI for content://, file:// and android.resource:// strings; null for plain paths. */
    public static Uri parseUri(String path) {
        if (path != null && (path.startsWith("content://") || path.startsWith("file://") || path.startsWith("android.resource://"))) {
            return Uri.parse(path);
        }
        return null;
    }

    public static boolean isEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /** Whether a method of that name is on the current call stack. */
    public static boolean isCalledFrom(String methodName) {
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            // Only the method name is compared, so a method of that name in any class counts.
            if (e.getMethodName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The played length (ms) of a clip of the given source length whose speed follows the points
     * (timeFactor 0..1 of the source, speed between points linear): the integral of 1/speed.
     */
    public static long getCurveSpeedDuration(List<SpeedCurvePoint> points, long sourceMs) {
        if (points == null || points.isEmpty()) {
            return sourceMs;
        }
        double total = 0;
        SpeedCurvePoint first = points.get(0);
        // Speeds are floored at 0.01 so no part divides by zero or takes the log of zero. Before
        // the first point, the speed is the first point's.
        total += first.timeFactor * sourceMs / Math.max(first.speed, 0.01f);
        for (int i = 1; i < points.size(); i++) {
            SpeedCurvePoint a = points.get(i - 1), b = points.get(i);
            double length = (b.timeFactor - a.timeFactor) * sourceMs;
            double s0 = Math.max(a.speed, 0.01f), s1 = Math.max(b.speed, 0.01f);
            // Over a part of length L whose speed goes linearly from s0 to s1, the time is
            // L·ln(s1/s0)/(s1 − s0), or L/s0 when the speeds are equal. Points (0, speed 1) and
            // (1, speed 2) on 1000 ms give 1000·ln 2 ≈ 693 ms, and the parts before the first
            // point and after the last add 0.
            total += Math.abs(s1 - s0) < 1e-6 ? length / s0 : length * Math.log(s1 / s0) / (s1 - s0);
        }
        SpeedCurvePoint last = points.get(points.size() - 1);
        // After the last point the speed stays at that point's.
        total += (1 - last.timeFactor) * sourceMs / Math.max(last.speed, 0.01f);
        return Math.round(total);
    }
}
