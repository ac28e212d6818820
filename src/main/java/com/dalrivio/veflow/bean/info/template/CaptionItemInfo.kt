/*
 * Converts a caption item, plus its animations, font path and flower-text path and id, to and from
 * a template JSON object. The constructor copies the non-null animations into an ordered map and
 * takes the paths and id from the font and flower info. toTemplateJson writes the item's text,
 * style flags, colours and rectangle with these extras. readTemplateJson builds a fresh item from
 * the same keys. Colours go through ColorInfo and the show rectangle through SizeInfo, so the key
 * names here and in those classes must match for a round trip to work.
 */
package com.dalrivio.veflow.bean.info.template

import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.bean.data.AnimInfo
import com.dalrivio.veflow.bean.data.TtfInfo
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.utils.FlowPathUtils
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CaptionItemInfo(
    val item: CaptionItem,
    animList: Map<AnimType, AnimInfo?>?,
    ttfInfo: TtfInfo?,
    flowerInfo: FlowerInfo?
) {

    /**
     * Insertion-ordered, so animations are written in the order they were added. Keyed by
     * AnimType, so each type holds at most one animation and a later one of the same type replaces
     * the earlier one when reading.
     */
    val animList: MutableMap<AnimType, AnimInfo> = LinkedHashMap()
    var fontPath: String? = null
    var flowerPath: String? = null
    var flowerResourceId: String? = null

    init {
        if (animList != null) {
            // Null animations are dropped here, which lets the map's value type be non-null.
            animList.forEach { (type, anim) -> if (anim != null) this.animList[type] = anim }
        }
        // A null ttfInfo or flowerInfo leaves the matching path or id null.
        fontPath = ttfInfo?.movePath
        flowerPath = flowerInfo?.movePath
        flowerResourceId = flowerInfo?.networkData?.id
    }

    /**
     * Any JSONException from a put makes this return null rather than throw, so callers must
     * handle a missing object.
     */
    fun toTemplateJson(): JSONObject? {
        return try {
            val json = JSONObject()
            json.put(KEY_TEXT, item.textContent)
            json.put(KEY_TEXT_HINT, item.hintContent)

            var jsonObj = ColorInfo(item.textColor).toJson()
            json.put(KEY_TEXT_COLOR, jsonObj)

            jsonObj = SizeInfo(item.showRect).toJson()
            json.put(KEY_SHOW, jsonObj)

            // Only one alignment is stored: the vertical one when vertical is 1, otherwise the
            // horizontal one. For example, vertical 1 with alignmentVer 2 writes 2, and
            // readTemplateJson then applies 2 to both alignments.
            json.put(
                KEY_ALIGNMENT,
                if (item.vertical == 1) item.alignmentVer else item.alignmentHor
            )
            json.put(KEY_IS_BOLD, item.isBold)
            json.put(KEY_IS_ITALIC, item.isItalic)
            json.put(KEY_IS_UNDERLINE, item.isUnderline)
            json.put(KEY_IS_SHADOW, item.isShadow)
            // Shadow details are written only when the flag is set. The reader also checks the
            // flag, so for a shadowless caption those fields keep the item's defaults.
            if (item.isShadow) {
                json.put(KEY_SHADOW_COLOR, ColorInfo(item.shadowColor).toJson())
                json.put(KEY_SHADOW_RADIUS, item.shadowRadius)
                json.put(KEY_SHADOW_DISTANCE, item.shadowDistance)
                json.put(KEY_SHADOW_ANGLE, item.shadowAngle)
                json.put(KEY_SHADOW_ALPHA, item.shadowAlpha)
            }
            json.put(KEY_OPACITY, item.alpha)
            json.put(KEY_ANGLE, item.angle)
            json.put(KEY_STROKE, item.isOutline)
            if (item.isOutline) {
                json.put(KEY_STROKE_WIDTH, item.outlineWidth)
                json.put(KEY_STROKE_COLOR, ColorInfo(item.outlineColor).toJson())
            }
            json.put(KEY_BACKGROUND_COLOR, ColorInfo(item.backgroundColor).toJson())
            json.put(KEY_KTV_COLOR, ColorInfo(item.ktvColor).toJson())
            json.put(KEY_KTV_OUTLINE_COLOR, ColorInfo(item.ktvOutlineColor).toJson())
            json.put(KEY_KTV_SHADOW_COLOR, ColorInfo(item.ktvShadowColor).toJson())
            json.put(KEY_LINE_SPACING, item.lineSpacing)
            json.put(KEY_WORD_KERNING, item.wordKerning)

            // The animates key is left out entirely when there are no animations, and the reader
            // treats a missing array as none.
            if (animList.isNotEmpty()) {
                val array = JSONArray()
                for (animInfo in animList.values) {
                    // An entry whose own JSON comes back null is skipped rather than added to the
                    // array.
                    array.put(animInfo?.toTemplateJson() ?: continue)
                }
                json.put(KEY_ANIM, array)
            }

            // With org.json, putting a null value removes the key, so an unset path or id produces
            // no entry.
            json.put(KEY_FONT_PATH, fontPath)
            json.put(KEY_FLOWER_PATH, flowerPath)
            json.put(KEY_FLOWER_RESOURCE, flowerResourceId)
            json
        } catch (e: JSONException) {
            null
        }
    }

    companion object {
        private const val KEY_TEXT = "text"
        private const val KEY_TEXT_HINT = "textHint"
        private const val KEY_TEXT_COLOR = "textColor"
        private const val KEY_SHOW = "showRectF"
        private const val KEY_ALIGNMENT = "textAlignment"
        private const val KEY_IS_BOLD = "isBold"
        private const val KEY_IS_ITALIC = "isItalic"
        private const val KEY_IS_UNDERLINE = "isUnderline"
        private const val KEY_IS_SHADOW = "isShadow"
        private const val KEY_SHADOW_COLOR = "shadowColor"
        /**
         * The JSON names do not always match the field names: shadowRadius is stored as
         * shadowBlur, and wordKerning as wordSpacing. Changing any string here stops existing
         * templates from reading back.
         */
        private const val KEY_SHADOW_RADIUS = "shadowBlur"
        private const val KEY_SHADOW_DISTANCE = "shadowDistance"
        private const val KEY_SHADOW_ANGLE = "shadowAngle"
        private const val KEY_SHADOW_ALPHA = "shadowAlpha"
        private const val KEY_OPACITY = "opacity"
        private const val KEY_ANGLE = "angle"
        private const val KEY_STROKE = "isStroke"
        private const val KEY_STROKE_WIDTH = "strokeWidth"
        private const val KEY_STROKE_COLOR = "strokeColor"
        private const val KEY_BACKGROUND_COLOR = "backgroundColor"
        private const val KEY_KTV_COLOR = "ktvColor"
        private const val KEY_KTV_OUTLINE_COLOR = "ktvOutlineColor"
        private const val KEY_KTV_SHADOW_COLOR = "ktvShadowColor"
        private const val KEY_LINE_SPACING = "lineSpacing"
        private const val KEY_WORD_KERNING = "wordSpacing"
        private const val KEY_ANIM = "animates"
        private const val KEY_FONT_PATH = "fontPath"
        private const val KEY_FLOWER_PATH = "flowerPath"
        private const val KEY_FLOWER_RESOURCE = "flowerResourceId"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): CaptionItemInfo {
            // Starts from a blank CaptionItem with no animations or paths, and every field below
            // overwrites its default.
            val info = CaptionItemInfo(CaptionItem(), null, null, null)
            val item = info.item

            item.textContent = json.optString(KEY_TEXT)
            item.hintContent = json.optString(KEY_TEXT_HINT)
            // ColorInfo.readJson returns 0 when the colour object is missing.
            item.textColor = ColorInfo(0).readJson(json.optJSONObject(KEY_TEXT_COLOR))

            val sizeInfo = SizeInfo()
            // If the showRectF object is missing, readJson leaves the defaults, giving the
            // rectangle (0, 0, 1, 1).
            sizeInfo.readJson(json.optJSONObject(KEY_SHOW))
            item.showRect = sizeInfo.getRectF()
            val alignment = json.optInt(KEY_ALIGNMENT)
            item.setAlignment(alignment, alignment)
            item.isBold = json.optBoolean(KEY_IS_BOLD)
            item.isItalic = json.optBoolean(KEY_IS_ITALIC)
            item.isUnderline = json.optBoolean(KEY_IS_UNDERLINE)
            // The detail block below is gated on item.isShadow as it stands after this call,
            // mirroring the check in toTemplateJson.
            item.setShadow(json.optBoolean(KEY_IS_SHADOW))
            if (item.isShadow) {
                val color = ColorInfo(0).readJson(json.optJSONObject(KEY_SHADOW_COLOR))
                val shadowRadius = json.optDouble(KEY_SHADOW_RADIUS).toFloat()
                val shadowDistance = json.optDouble(KEY_SHADOW_DISTANCE).toFloat()
                val shadowAngle = json.optDouble(KEY_SHADOW_ANGLE).toFloat()
                item.setShadow(color, shadowRadius, shadowDistance, shadowAngle)
                item.shadowAlpha = json.optDouble(KEY_SHADOW_ALPHA).toFloat()
            }
            item.alpha = json.optDouble(KEY_OPACITY).toFloat()
            // The stored angle is a double and is truncated toward zero, so 45.9 becomes 45.
            item.angle = json.optDouble(KEY_ANGLE).toInt()

            item.isOutline = json.optBoolean(KEY_STROKE)
            if (item.isOutline) {
                item.outlineWidth = json.optDouble(KEY_STROKE_WIDTH).toFloat()
                item.outlineColor = ColorInfo(0).readJson(json.optJSONObject(KEY_STROKE_COLOR))
            }
            item.backgroundColor = ColorInfo(0).readJson(json.optJSONObject(KEY_BACKGROUND_COLOR))
            item.ktvColor = ColorInfo(0).readJson(json.optJSONObject(KEY_KTV_COLOR))
            item.ktvOutlineColor = ColorInfo(0).readJson(json.optJSONObject(KEY_KTV_OUTLINE_COLOR))
            item.ktvShadowColor = ColorInfo(0).readJson(json.optJSONObject(KEY_KTV_SHADOW_COLOR))
            item.lineSpacing = json.optDouble(KEY_LINE_SPACING).toFloat()
            item.wordKerning = json.optDouble(KEY_WORD_KERNING).toFloat()

            // Each array element goes to AnimInfo.readTemplateJson with root. Null results are
            // skipped, and a later element with the same animType overwrites an earlier one.
            json.optJSONArray(KEY_ANIM)?.let { array ->
                val length = array.length()
                for (i in 0 until length) {
                    val animJson = array.optJSONObject(i)
                    AnimInfo.readTemplateJson(root, animJson)?.let {
                        info.animList[it.animType] = it
                    }
                }
            }
            // The stored paths are passed together with root to FlowPathUtils.getFilePath, so the
            // final value depends on that helper.
            info.fontPath = FlowPathUtils.getFilePath(root, json.optString(KEY_FONT_PATH))
            info.flowerPath =
                FlowPathUtils.getFilePath(root, json.optString(KEY_FLOWER_PATH))
            // Unlike the paths, the resource id is taken as stored, without using root.
            info.flowerResourceId = json.optString(KEY_FLOWER_RESOURCE)
            return info
        }
    }
}
