/*
 * Describes a caption background and turns its image frames into a SparseArray of FrameInfo keyed
 * by time. The constructor's arguments are stored in init, and getFrameInfo builds each frame's
 * file path from a folder and a name.
 */
package com.dalrivio.veflow.bean.info

import android.util.SparseArray

import com.alvaza.models.caption.FrameInfo
import com.dalrivio.veflow.utils.s2ms

class SubBackground constructor(type: String, frameArray: Array<SubFrameArray>?, count: Int, stretchability: Int) {
    private var type: String
    val stretchability: Int
    var frameArray: Array<SubFrameArray>?
    val count: Int

    /**
     * Returns null unless both arguments and frameArray are non-null and type is exactly image.
     * Keys are frame times converted with s2ms, so of frames with equal times only the last is
     * kept. Example: localPath /a, name bg and pic 3 give /a/bg3.png.
     */
    fun getFrameInfo(localPath: String?, name: String?): SparseArray<FrameInfo>? {
        if (localPath == null || name == null || frameArray == null || "image" != type) {
            return null
        }
        val frameInfos = SparseArray<FrameInfo>()
        for (item in frameArray!!) {
            val time = item.time.s2ms()
            val filePath = ("$localPath/" + name + item.pic + ".png")
            val frameInfo = FrameInfo(time, filePath)
            frameInfos.put(time, frameInfo)
        }
        return frameInfos
    }

    init {
        this.frameArray = frameArray
        this.count = count
        this.stretchability = stretchability
        this.type = type
    }
}
