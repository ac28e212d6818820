/*
 * A style frame's start time and picture; onCopy returns a new object with both fields copied.
 */
package com.dalrivio.veflow.bean.info

/**
 * One frame of a style: the picture shown from time (ms) on.
 */
class FrameDataInfo {
    var time: Int = 0
    var pic: String? = null

    fun onCopy(): FrameDataInfo {
        val info = FrameDataInfo()
        info.time = time
        info.pic = pic
        return info
    }
}
