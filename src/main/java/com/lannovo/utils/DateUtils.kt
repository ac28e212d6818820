/*
 * Formats and parses times with one fixed pattern in the device's default time zone; Locale.US
 * keeps the digits ASCII whatever the device's language.
 */
package com.lannovo.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Times as the servers write them, "yyyy-MM-dd HH:mm:ss" in the local time zone.
 */
object DateUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun longToDate(time: Long): String = SimpleDateFormat(PATTERN, Locale.US).format(Date(time))

    /** The time in milliseconds, or 0 when [time] can't be read. */
    @JvmStatic
    fun dateToLong(time: String?): Long = try {
        // A null string is parsed as an empty one, which fails and returns 0.
        SimpleDateFormat(PATTERN, Locale.US).parse(time ?: "")?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }
}
