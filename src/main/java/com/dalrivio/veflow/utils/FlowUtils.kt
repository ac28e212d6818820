package com.dalrivio.veflow.utils

import android.graphics.Color
import com.dalrivio.common.utils.PathUtils

/**
 *
 * 功能描述 文件路径是否存在
 *
 */
fun String.fileExists(): Boolean {
    return PathUtils.fileExists(this)
}
/**
 *
 * 功能描述 文件路径是否存不存在
 *
 */
fun String.fileNotExists(): Boolean {
    return !PathUtils.fileExists(this)
}
/**
 *
 * 功能描述 color 数组转整型color
 *
 */
fun IntArray.toColor(): Int {
    return if (this.size == 3) {
        Color.argb(255, this[0], this[1], this[2])
    } else {
        Color.TRANSPARENT
    }
}
/**
 *
 * 功能描述 毫秒转秒
 *
 */
fun Int.ms2s(): Float {
    return this / 1000f
}
/**
 *
 * 功能描述 秒转毫秒
 *
 */
fun Float.s2ms(): Int {
    return (this * 1000).toInt()
}
