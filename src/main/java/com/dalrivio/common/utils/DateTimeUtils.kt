/*
 * Formats play durations.
 */
package com.dalrivio.common.utils

import java.util.Locale

object DateTimeUtils {
    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    @JvmStatic
    fun millisecond2String(millisecond: Long): String {
        // Sub-second parts are dropped; e.g. 3,725,000 ms gives "1:02:05" and 65,000 ms gives
        // "01:05".
        val seconds = millisecond / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // Locale.US keeps ASCII digits, whatever the device locale is.
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
