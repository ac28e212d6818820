/*
 * Holds a liquify filter config together with a playback speed and a loop mode. init creates the
 * config for a size or resets an existing one, restore makes sure a mask image exists, and
 * getEffect turns the config into an engine effect. moveResource relocates the mask into a given
 * folder. Template export is a no-op: toTemplateJson returns an empty object and moveFile reports
 * success without moving anything.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import org.json.JSONObject

/**
 * 液化滤镜
 */
class FilterLiquifyInfo : BaseInfo() {

    var liquify: VisualFilterConfig.Liquify? = null

    /**
     * Passed to the liquify config as its duration in getEffect.
     */
    var speed: Float = 1f

    /** loop of the flow: 0 continuous, 1 bounce, 2 rewind (CycleFragment) */
    var cycle = 0

    /**
     * Only the first call uses width and height; later calls reset the existing config and keep
     * its original size.
     */
    fun init(width: Int, height: Int) {
        if (liquify == null) {
            liquify = VisualFilterConfig.Liquify(width, height)
        } else {
            liquify?.reset()
            liquify?.resetRailing()
        }
    }

    /**
     * 移动资源
     * @param path String 目标地址
     */
    fun moveResource(path: String) {
        // Runs only when a mask path is set; afterwards the config points at the moved file.
        liquify?.maskImagePath?.also {
            val dest = FlowPathUtils.getFilePath(path, "flow_mask.png")
            FlowPathUtils.moveFile(it, dest)
            liquify?.maskImagePath = dest
        }
    }

    fun getEffect(duration: Float): com.alvaza.models.EffectInfo? {
        return liquify?.let {
            // This changes the shared liquify config itself, not a copy.
            it.setDuration(speed)
            com.alvaza.models.EffectInfo(it).apply {
                // Apply range 1, unlike the 0 used by EffectInfo and FilterInfo.
                setApplyRange(1)
                setTimelineRange(0f, duration)
            }
        }
    }

    fun restore() {
        liquify?.also {
            // Both a null path and a missing file lead to a new mask.
            if (it.maskImagePath?.fileExists() != true) {
                val maskPath = FlowPathUtils.getLiquifyMaskPath("mask_${CommonUtils.getRandomId()}.png")
                val width = it.getMaskRecommendSize().width
                val height = it.getMaskRecommendSize().height
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The new mask is a solid black image at the config's recommended mask size, saved
                // at quality 90.
                canvas.drawColor(Color.BLACK)
                BitmapUtils.saveBitmapToFile(bitmap, true, 90, maskPath)
                bitmap.recycle()
                it.setMaskImagePath(maskPath)
            }
        }
    }

    /**
     * 复制
     */
    fun onCopy(): FilterLiquifyInfo {
        return FilterLiquifyInfo().apply {
            markName = this@FilterLiquifyInfo.markName
            markCover = this@FilterLiquifyInfo.markCover
            markCoverId = this@FilterLiquifyInfo.markCoverId
            speed = this@FilterLiquifyInfo.speed
            cycle = this@FilterLiquifyInfo.cycle
            // liquify goes through copy() while the other fields are assigned directly.
            liquify = this@FilterLiquifyInfo.liquify?.copy()
        }
    }

    override fun toTemplateJson(): JSONObject? {
        return JSONObject()
    }

    override fun moveFile(rootPath: String, subdirectory: String) = true
}
