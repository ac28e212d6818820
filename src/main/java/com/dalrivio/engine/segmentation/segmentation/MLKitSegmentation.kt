/*
 * Runs ML Kit selfie segmentation on bitmaps and turns the per-pixel foreground confidence mask
 * into a white bitmap whose alpha follows that confidence. create() builds the client that both
 * processing paths read from mSegmentation, and release() closes and clears it. Processing without
 * a client reports code 0, "uninitialized". asyncProcess hands back the raw mask buffer when the
 * config's mode is 1, while syncProcess always returns the bitmap.
 */
package com.dalrivio.engine.segmentation.segmentation

import android.graphics.Bitmap
import android.graphics.Color
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.config.MLKitSegmentationConfig
import com.dalrivio.engine.listener.OnEngineSegmentationListener
import com.dalrivio.engine.segmentation.SegmentationEngine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MLKitSegmentation(config: MLKitSegmentationConfig) :
    SegmentationEngine(config) {
    private var mSegmentation: Segmenter? = null

    /**
     * With the raw size mask enabled, output dimensions are read from the mask itself, not from
     * the input bitmap.
     */
    override fun create() {
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
            .enableRawSizeMask()
            .build()
        mSegmentation = Segmentation.getClient(options)
    }

    /**
     * Clearing the field after close sends later process calls down the uninitialized path instead
     * of to a closed client.
     */
    override fun release() {
        mSegmentation?.close()
        mSegmentation = null
    }

    override fun asyncProcess(bitmap: Bitmap, listener: OnEngineSegmentationListener) {
        // result is the Task, or null when no client exists; the let only narrows config for the
        // success callback.
        val result = (config as MLKitSegmentationConfig).let { config ->
            mSegmentation?.process(InputImage.fromBitmap(bitmap, 0))
                ?.addOnSuccessListener { result ->
                    // 对检测到的对前景 / 背景区域进行处理。
                    // mode 1 hands back the raw mask buffer, any other mode a bitmap
                    if (config.mode == 1) {
                        val buffer = result.buffer
                        listener.onSuccess(buffer, result.width, result.height)
                    } else {
                        listener.onSuccess(maskColorsFromByteBuffer(result))
                    }
                }
                ?.addOnFailureListener { e ->
                    listener.onFail(e.hashCode(), e.toString())
                }
        }
        // Without this check, a missing client would leave the listener without any callback.
        if (result == null) {
            listener.onFail(0,"uninitialized")
        }
    }

    /**
     * Suspends until one of the task callbacks fires; it ignores mode, so it resumes with a bitmap
     * or throws EngineException.
     */
    override suspend fun syncProcess(bitmap: Bitmap): Bitmap? {
        return suspendCancellableCoroutine { continuation ->
            val result = mSegmentation?.process(InputImage.fromBitmap(bitmap, 0))
                ?.addOnSuccessListener { result ->
                    continuation.resume(maskColorsFromByteBuffer(result))
                }
                ?.addOnFailureListener { e ->
                    continuation.resumeWithException(EngineException(e.hashCode(), e.toString()))
                }
            if (result == null) {
                continuation.resumeWithException(EngineException(0,"uninitialized"))
            }
        }
    }

    /**
     * Each buffer.float call reads the next value, so colors are filled in index order from the
     * buffer's current position; a confidence of 0.5 gives alpha (127.5).toInt() = 127.
     */
    private fun maskColorsFromByteBuffer(segmentationMask: SegmentationMask): Bitmap {
        val buffer = segmentationMask.buffer
        val maskWidth = segmentationMask.width
        val maskHeight = segmentationMask.height
        // each float in the mask is a foreground confidence, used as alpha of a white pixel
        val colors = IntArray(maskWidth * maskHeight) { _ ->
            Color.argb((255 * buffer.float).toInt(), 255, 255, 255)
        }
        return Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
    }
}
