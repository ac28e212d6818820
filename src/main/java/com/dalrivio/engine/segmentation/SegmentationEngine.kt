/*
 * Contract for segmentation backends: call create() before processing and release() afterwards,
 * with results returned by suspending or through a listener.
 */
package com.dalrivio.engine.segmentation

import android.graphics.Bitmap
import com.dalrivio.engine.bean.BaseSegmentationConfig
import com.dalrivio.engine.listener.OnEngineSegmentationListener

abstract class SegmentationEngine(var config: BaseSegmentationConfig) {
    abstract suspend fun syncProcess(bitmap: Bitmap): Bitmap?
    abstract fun asyncProcess(bitmap: Bitmap, listener: OnEngineSegmentationListener)
    abstract fun create()
    abstract fun release()
}
