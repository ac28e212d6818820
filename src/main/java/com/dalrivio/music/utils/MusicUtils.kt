/*
 * Stateless formatting and measuring helpers: they turn millisecond durations and timestamps into
 * text and measure strings drawn with a given Paint.
 */
package com.dalrivio.music.utils

import android.graphics.Paint
import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale

import kotlin.jvm.JvmStatic

object MusicUtils {
    /**
     * 输出字符串格式的时间字符串
     * @param timeMs 毫秒时间
     * @param existsHours 是否显示小时“00:00:00”
     * @return "00:00.0"
     */
    @JvmStatic
    fun stringForTime(timeMs: Long, existsHours: Boolean = false, existsMs: Boolean = true): String {
        // Worked example: 3,725,450 ms gives totalSeconds 3725, ms 4, seconds 5, minutes 2 and
        // hours 1, which prints as "01:02:05.4".
        val totalSeconds = (timeMs / 1000).toInt()
        // Only the tenths digit is kept, and it is truncated rather than rounded, so it always
        // fits the single-digit field.
        val ms = (timeMs % 1000).toInt() / 100
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        val stringBuilder = StringBuilder()
        val mFormatter = Formatter(stringBuilder, Locale.getDefault())
        // Hours are shown whenever they are nonzero, even if existsHours is false, because minutes
        // wrap at 60.
        return if (hours > 0 || existsHours) {
            if (existsMs) {
                mFormatter.format("%02d:%02d:%02d.%1d", hours, minutes, seconds, ms).toString()
            } else {
                mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
            }
        } else {
            if (existsMs) {
                mFormatter.format("%02d:%02d.%1d", minutes, seconds, ms).toString()
            } else {
                mFormatter.format("%02d:%02d", minutes, seconds).toString()
            }
        }
    }

    /**
     * 输出字符串格式的时间字符串
     * @param time
     * @return "2015-06-08 16:10:19"
     */
    @JvmStatic
    fun longToDate(time: Long): String {
        val date = Date(time)
        // A new formatter is built on each call and uses the default locale and time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
    }

    /**
     * 获取字符串的长度，对于双子节和单字节字符
     *
     * @param text text
     * @return 返回字符串的长度
     */
    @JvmStatic
    fun getWidth(p: Paint, text: String): Int {
        var width = 0
        // Null-safe emptiness check; an empty string measures 0.
        if (!TextUtils.isEmpty(text)) {
            val len = text.length
            val widths = FloatArray(len)
            p.getTextWidths(text, widths)
            for (j in 0 until len) {
                // Each glyph width is rounded up before summing, so the total can exceed the real
                // width by almost one pixel per character.
                width += Math.ceil(widths[j].toDouble()).toInt()
            }
        }
        return width
    }

    /**
     * 获取字符串的高度
     *
     * @return 高度-bottom
     */
    @JvmStatic
    fun getHeight(p: Paint): IntArray {
        val fm = p.fontMetrics
        // fontMetrics.top is negative above the baseline, so bottom minus top gives the full line
        // height.
        val h = Math.ceil((fm.bottom - fm.top).toDouble()).toInt() // 获取字符串的高度
        val b =
            Math.ceil(fm.descent.toDouble()).toInt()
        // Index 0 is the height and index 1 is the descent below the baseline, both rounded up.
        return intArrayOf(h, b)
    }
}
