/*
 * Holds a cache of segmentation engines keyed by config and a map of media objects whose frames
 * get masked. asyncSegmentation and extraMedia both get their engine from engineOf, which builds
 * and creates it on first use. extraMedia installs a frame listener that checks the media's on/off
 * flag on every frame. releaseExtra detaches all those listeners, and release also frees and
 * forgets the engines.
 */
package com.dalrivio.engine

import android.graphics.Bitmap
import com.alvaza.listener.ExtraDrawFrameListener
import com.alvaza.models.ExtraDrawFrame
import com.alvaza.models.ExtraDrawMaskFilterConfig
import com.alvaza.models.ExtraDrawMaskFrame
import com.alvaza.models.MediaObject
import com.dalrivio.common.CommonInit
import com.dalrivio.engine.bean.BaseSegmentationConfig
import com.dalrivio.engine.bean.EngineException
import com.dalrivio.engine.bean.config.MLKitSegmentationConfig
import com.dalrivio.engine.bean.config.MattingSegmentationConfig
import com.dalrivio.engine.listener.OnEngineExtraListener
import com.dalrivio.engine.listener.OnEngineSegmentationListener
import com.dalrivio.engine.segmentation.SegmentationEngine
import com.dalrivio.engine.segmentation.segmentation.MLKitSegmentation
import com.dalrivio.engine.segmentation.segmentation.MattingSegmentation
import com.lannovo.analyzer.ModelAssetHelper
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Segmentation: one engine per config, made on first use and kept until [release]. Masks a
 * picture at once ([asyncSegmentation]), or every frame of a media while it plays ([extraMedia]).
 */
object EngineManager {
    /**
     * Keyed by config equality: the configs are data classes, so equal configs share one engine.
     * Changing a config's fields after use changes its hash, and its cached engine is then no
     * longer found.
     */
    private val engines = HashMap<BaseSegmentationConfig, SegmentationEngine>()
    /**
     * Maps each media to its masking flag; every key has this manager's frame listener installed.
     */
    private val extraMedias = HashMap<MediaObject, Boolean>()

    /**
     * The matting config of [mode] (0 portrait, 1 sky) on the model pair that ModelAssetHelper
     * downloads; null while the pair is not on disk.
     */
    fun getMattingConfig(mode: Int): MattingSegmentationConfig? {
        // Without an app context there is no files folder, so no config.
        val dir = File(CommonInit.context?.filesDir ?: return null, "model")
        val bin = File(dir, ModelAssetHelper.BIN)
        val param = File(dir, ModelAssetHelper.PARAM)
        return if (bin.exists() && param.exists()) {
            MattingSegmentationConfig(mode, bin.absolutePath, param.absolutePath)
        } else null
    }

    /**
     * A cached engine is returned as is. Otherwise the config's type picks the engine, and a plain
     * BaseSegmentationConfig or any other subclass throws EngineException with code 0.
     */
    private fun engineOf(config: BaseSegmentationConfig): SegmentationEngine =
        engines[config] ?: when (config) {
            is MattingSegmentationConfig -> MattingSegmentation(config)
            is MLKitSegmentationConfig -> MLKitSegmentation(config)
            else -> throw EngineException(0, "uninitialized")
        }.also {
            // create() runs before caching, so an engine whose create() throws is not kept, and
            // the next call tries again.
            it.create()
            engines[config] = it
        }

    /**
     * The mask of [bitmap] goes to [listener]; a config whose engine can't be made fails with
     * code 0.
     */
    fun asyncSegmentation(bitmap: Bitmap, config: BaseSegmentationConfig, listener: OnEngineSegmentationListener) {
        val engine = try {
            engineOf(config)
        } catch (e: Exception) {
            // Unknown configs and failed create() calls both end up here with code 0.
            listener.onFail(0, e.toString())
            return
        }
        engine.asyncProcess(bitmap, listener)
    }

    /**
     * Masks each frame of [mediaObject] by the engine of [config] while [enabled] (see
     * [modifyExtra]); [listener] hears when that is set up or failed.
     */
    fun extraMedia(mediaObject: MediaObject, enabled: Boolean, config: BaseSegmentationConfig, listener: OnEngineExtraListener) {
        val engine = try {
            engineOf(config)
        } catch (e: Exception) {
            listener.onFail(0, e.toString())
            return
        }
        // Calling again for the same media overwrites its flag and replaces its listener, so it
        // switches to the new config's engine.
        extraMedias[mediaObject] = enabled
        mediaObject.setExtraDrawListener(ExtraDrawFrameListener { frame, _, _ -> drawMasked(mediaObject, engine, frame) })
        listener.init()
    }

    /**
     * Returns 1 when a masked frame was drawn, and 0 on every early exit.
     */
    private fun drawMasked(mediaObject: MediaObject, engine: SegmentationEngine, frame: ExtraDrawFrame): Long {
        // Disabled media, and media dropped by releaseExtra, cost no work.
        if (extraMedias[mediaObject] != true) return 0
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        if (!frame.asBitmap(bitmap)) return 0
        val mask = try {
            // runBlocking holds the thread that delivers the frame until the mask is ready; only
            // an EngineException is turned into a skipped frame.
            runBlocking { engine.syncProcess(bitmap) }
        } catch (e: EngineException) {
            null
        } ?: return 0
        return if (frame.drawFrameWithMask(ExtraDrawMaskFrame(mask), ExtraDrawMaskFilterConfig())) 1 else 0
    }

    /**
     * Turns the masking of a media given to [extraMedia] on or off.
     */
    fun modifyExtra(mediaObject: MediaObject, enabled: Boolean) {
        // A media never given to extraMedia is ignored rather than added without a listener.
        if (extraMedias.containsKey(mediaObject)) extraMedias[mediaObject] = enabled
    }

    fun releaseExtra() {
        extraMedias.keys.forEach { it.setExtraDrawListener(null) }
        extraMedias.clear()
    }

    fun release() {
        // Listeners are detached before the engines are freed, so no new frame reaches a released
        // engine.
        releaseExtra()
        engines.values.forEach { it.release() }
        // Later calls build fresh engines.
        engines.clear()
    }
}
