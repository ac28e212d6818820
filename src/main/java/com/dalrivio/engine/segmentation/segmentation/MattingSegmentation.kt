/*
 * Segments bitmaps through a Mattinger whose model comes from the config's mode, bin path and
 * proto path. create() replaces any existing instance, and release() closes it. Both processing
 * paths read mMattinger and report code 0 when it is absent. The async path reports through the
 * task's success and failure listeners, while the sync path calls processSync directly inside the
 * coroutine. Both paths report missing output as code 1.
 */
package com.dalrivio.engine.segmentation.segmentation

import android.graphics.Bitmap
import com.alvaza.matting.InputImage
import com.alvaza.matting.Mattinger
import com.alvaza.matting.MattingerFactory
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.config.MattingSegmentationConfig
import com.dalrivio.engine.listener.OnEngineSegmentationListener
import com.dalrivio.engine.segmentation.SegmentationEngine
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MattingSegmentation(config: MattingSegmentationConfig) :
    SegmentationEngine(config) {
    private var mMattinger: Mattinger? = null

    override fun create() {
        // Closes any previous instance, so calling create() twice does not leave one open.
        release()
        val config = config as MattingSegmentationConfig
        mMattinger = MattingerFactory.getMattinger(
            MattingerFactory.MattingerOption()
                .setModel(
                    config.mode,
                    config.binPath,
                    config.protoPath
                )
        )
    }

    override fun release() {
        mMattinger?.close()
        mMattinger = null
    }

    override fun asyncProcess(bitmap: Bitmap, listener: OnEngineSegmentationListener) {
        val result = mMattinger?.process(InputImage.fromBitmap(bitmap))
            ?.addOnSuccessListener { result ->
                if (result.data != null) {
                    // result.data is recycled right after tmp is built, and only tmp reaches the
                    // listener.
                    val tmp = Bitmap.createBitmap(result.data)
                    result.data.recycle()
                    listener.onSuccess(tmp)
                } else {
                    // A result without data is reported as code 1, apart from task failures, which
                    // use the exception's hash code.
                    listener.onFail(1, "未识别")
                }
            }
            ?.addOnFailureListener { e ->
                listener.onFail(e.hashCode(), e.toString())
            }
        if (result == null) {
            listener.onFail(0, "uninitialized")
        }
    }

    override suspend fun syncProcess(bitmap: Bitmap): Bitmap? {
        return suspendCancellableCoroutine { continuation ->
            val mattinger = mMattinger
            if (mattinger != null) {
                // processSync returns its result directly, so the continuation is resumed on the
                // calling thread before suspendCancellableCoroutine returns.
                val result = mattinger.processSync(InputImage.fromBitmap(bitmap))
                if (result != null) {
                    if (result.data != null) {
                        val tmp = Bitmap.createBitmap(result.data)
                        result.data.recycle()
                        continuation.resume(tmp)
                    } else {
                        continuation.resumeWithException(EngineException(1, "未识别"))
                    }
                } else {
                    // A null result and a result without data both end as code 1.
                    continuation.resumeWithException(EngineException(1, "未识别"))
                }
            } else {
                continuation.resumeWithException(EngineException(0, "uninitialized"))
            }
        }
    }
}
