/*
 * Turns a flower JSON file into an EffectConfig with fill colours, outlines and a shadow. Results
 * are cached by the path given, so repeat calls for one path share one object until release clears
 * the cache. A parse failure is logged and gives null without caching, so the next call tries
 * again.
 */
package com.dalrivio.veflow.manager

import android.graphics.Color
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.internal.editor.modal.LabelObject
import com.alvaza.models.caption.EffectColor
import com.alvaza.models.caption.EffectColorConfig
import com.alvaza.models.caption.EffectConfig
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.helper.TemplateHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * 花字管理器: reads a fancy-text ("flower") config into the caption effect it gives, cached by
 * path. The path is the unpacked flower folder (its config.json) or the config file itself:
 * `colors` (fill stops `{color, factor}`), `outlines` (`{width, colors}`) and an optional
 * `shadow` (`{x, y, radius, color}`).
 */
internal object FlowerManager {

    class FlowerConfig(val effect: EffectConfig)

    /**
     * Keyed by the caller's path string, so a folder and its config file end up as two entries.
     */
    private val mParsingData: HashMap<String, FlowerConfig> = HashMap()

    /** The parsed flower, or null when the path holds no flower config. */
    fun parsingConfig(path: String?): FlowerConfig? {
        if (path == null) return null
        mParsingData[path]?.let { return it }
        /**
         * For a folder, TemplateHelper.getConfigPath may point elsewhere; when it gives null,
         * config.json is looked for in the folder itself.
         */
        val file = File(path).let { if (it.isDirectory) File(TemplateHelper.getConfigPath(path) ?: path, "config.json") else it }
        if (!file.isFile) return null
        return try {
            val json = JSONObject(FileUtils.readTxtFile(file))
            // A file without colors is not a flower, so it gives null and is not cached.
            val colors = json.optJSONArray("colors") ?: return null
            val effect = EffectConfig(Color.WHITE)
            // Emptied first, so the fill holds only the stops listed in the JSON.
            effect.normal.colors.clear()
            addColors(effect.normal, colors)
            // One stop is a plain colour; two or more make a gradient.
            effect.normal.setGradient(effect.normal.colors.size > 1)
            json.optJSONArray("outlines")?.let {
                for (i in 0 until it.length()) {
                    val item = it.getJSONObject(i)
                    val outline = EffectColorConfig()
                    // A missing width defaults to 0.2; an outline without colors gets no stops.
                    outline.outlineWidth = item.optDouble("width", 0.2).toFloat()
                    addColors(outline, item.optJSONArray("colors") ?: JSONArray())
                    outline.setGradient(outline.colors.size > 1)
                    effect.outlines.add(outline)
                }
            }
            json.optJSONObject("shadow")?.let {
                // optDouble gives NaN for a missing x, y or radius; the colour defaults to black.
                effect.setShadowLayer(it.optDouble("x").toFloat(), it.optDouble("y").toFloat(),
                    it.optDouble("radius").toFloat(), EffectConfig(Color.parseColor(it.optString("color", "#000000"))))
            }
            FlowerConfig(effect).also { mParsingData[path] = it }
        } catch (e: Exception) {
            log(e)
            null
        }
    }

    private fun addColors(fill: LabelObject.GradientFill, colors: JSONArray) {
        for (i in 0 until colors.length()) {
            val stop = colors.getJSONObject(i)
            // getString throws on a stop without color, which fails the whole parse; a missing
            // factor reads as NaN.
            fill.colors.add(EffectColor(Color.parseColor(stop.getString("color")), stop.optDouble("factor").toFloat()))
        }
    }

    fun release() {
        mParsingData.clear()
    }
}
