/*
 * Receives the result of asyncSegmentation; which onSuccess form arrives depends on the engine and
 * its config's mode.
 */
package com.dalrivio.engine.listener

import android.graphics.Bitmap
import java.nio.ByteBuffer

interface OnEngineSegmentationListener {
    /**
     * The mask as a bitmap: its alpha tells what is kept.
     */
    fun onSuccess(bitmap: Bitmap)

    /**
     * The raw mask: one float confidence per pixel.
     */
    fun onSuccess(buffer: ByteBuffer, width: Int, height: Int)

    fun onFail(code: Int, msg: String)
}
