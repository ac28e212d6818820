/*
 * Keeps one sticker's placement on the preview: its style, a show rectangle in fractions of the
 * preview size, rotation, flip, timeline range and in, out or group animations.
 * createLiteObjectList builds the renderers from the style: one CaptionLiteObject for
 * frame-sequence styles, or a MediaObject for video styles, and setStyle rebuilds them. The angle,
 * flip and timeline setters push changes straight into the media object, while getCaptionList and
 * getMediaObject copy the current state into the renderers when they are read. For templates,
 * moveFile must succeed before toTemplateJson returns anything, because only moveFile sets
 * movePath; readTemplateJson rebuilds a sticker from that JSON.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.alvaza.models.BlendEffectObject
import com.alvaza.models.BlendParameters
import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.alvaza.models.caption.CaptionLiteObject
import com.alvaza.utils.MiscUtils
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.StyleManager
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import kotlin.math.max

/**
 * Share of the preview given to the constrained side when a video sticker starts with an empty
 * show rectangle.
 */
private const val defaultSize = 0.6f

class StickerInfo(var styleInfo: StyleInfo) : BaseInfo() {
    var localPath: String? = null
    /**
     * Coordinates are fractions of ValueManager.previewWidth and previewHeight, so (0.5, 0.5) is
     * the preview centre.
     */
    val showRectF = RectF()
    var angle = 0f
        set(value) {
            field = value
            // The renderer gets the negated angle truncated to an Int, so 30.7 becomes -30.
            mediaObject?.setShowAngle(-value.toInt())
        }
    var flipType: FlipType = FlipType.FLIP_TYPE_NONE
        set(value) {
            field = value
            mediaObject?.setFlipType(value)
        }

    private var timeLineStart = 0f
    private var timeLineEnd = 0f

    private val captionLiteList = mutableListOf<CaptionLiteObject>()
    private var mediaObject: MediaObject? = null

    /**
     * A key may map to null. setAnim keeps TYPE_GROUP exclusive of TYPE_IN and TYPE_OUT.
     */
    private val animList = mutableMapOf<AnimType, AnimInfo?>()

    init {
        this.localPath = FlowPathUtils.getStickerPath(styleInfo.networkData?.file ?: "")
        // The rectangle is copied before createLiteObjectList runs, so its empty check sees the
        // style's rectangle.
        showRectF.set(styleInfo.showRectF)
        createLiteObjectList()
    }

    fun onCopy(): StickerInfo {
        val copy = StickerInfo(styleInfo.onCopy())
        copy.markName = markName
        copy.markCover = markCover
        copy.markCoverId = markCoverId
        copy.localPath = localPath


        copy.showRectF.set(showRectF)
        copy.angle = angle
        copy.flipType = flipType
        copy.setTimeline(timeLineStart, timeLineEnd)
        // Pushes the copied rectangle, angle, flip and timeline into the captions the copy's
        // constructor built.
        copy.getCaptionList()
        // Replaces the media object the constructor built with a copy of this one, or with null.
        copy.mediaObject = mediaObject?.copy()

        animList.forEach {
            copy.animList[it.key] = it.value?.onCopy()
        }
        // Applies the copied animations to the copy's renderers.
        copy.refreshAnim()
        return copy
    }

    fun setStyle(newStyle: StyleInfo) {
        styleInfo = newStyle
        localPath = newStyle.localPath
        markName = newStyle.name
        createLiteObjectList()
        // The media object's aspect includes the mask adjustment in getAsp. Without a media
        // object, the style's own size is used.
        val asp = when {
            mediaObject != null -> getAsp(mediaObject!!)
            newStyle.width > 0 && newStyle.height > 0 -> newStyle.width / newStyle.height
            else -> 0f
        }
        if (asp > 0) {
            val rawRectF = RectF(
                showRectF.left * ValueManager.previewWidth,
                showRectF.top * ValueManager.previewHeight,
                showRectF.right * ValueManager.previewWidth,
                showRectF.bottom * ValueManager.previewHeight
            )
            // Keeps the centre and the longer pixel side, then fits the new aspect. With a
            // 1000x2000 preview, the rectangle (0.1,0.1,0.5,0.3) is 400x400 at (300,400). With asp
            // 2 it becomes 400x200, which is (0.1,0.15,0.5,0.25).
            var w = rawRectF.width().coerceAtLeast(rawRectF.height())
            val center = PointF(rawRectF.centerX(), rawRectF.centerY())
            var h = w
            if (asp > 1) h = w / asp else w *= asp
            showRectF.set(
                (center.x - w / 2) / ValueManager.previewWidth, (center.y - h / 2) / ValueManager.previewHeight,
                (center.x + w / 2) / ValueManager.previewWidth, (center.y + h / 2) / ValueManager.previewHeight
            )
        }
        // Both calls are needed because the renderers were just rebuilt and the new media object
        // has neither timeline nor animations yet.
        setTimeline(timeLineStart, timeLineEnd)
        refreshAnim()
    }

    fun onReset() {
        angle = 0f
        flipType = FlipType.FLIP_TYPE_NONE
        // Scales the longer side to 0.25 about the centre, then moves the centre to (0.5, 0.5).
        // For example, 0.5x0.2 scales by 0.5 to 0.25x0.1.
        val scale = 0.25f / max(showRectF.width(), showRectF.height())
        val matrix = Matrix()
        matrix.postScale(scale, scale, showRectF.centerX(), showRectF.centerY())
        matrix.mapRect(showRectF)
        showRectF.offset(0.5f - showRectF.centerX(), 0.5f - showRectF.centerY())
    }

    fun setTimeline(start: Float, end: Float) {
        timeLineStart = start
        timeLineEnd = end
        mediaObject?.setTimelineRange(start, end)
    }

    /**
     * Returns the live internal list after syncing it. Each caption gets its own RectF copy.
     */
    fun getCaptionList(): List<CaptionLiteObject> {
        captionLiteList.forEach {
            it.setFlipType(flipType)
            it.setAngle(-angle.toInt())
            it.setShowRectF(RectF(showRectF))
            it.setTimelineRange(timeLineStart, timeLineEnd)
        }
        return captionLiteList
    }

    fun getMediaObject(): MediaObject? {
        // Passes the field instance itself. Flip is not reapplied here because its setter already
        // pushes it.
        mediaObject?.setShowRectF(showRectF)
        mediaObject?.setShowAngle(-angle.toInt())
        return mediaObject
    }

    /**
     * Counts only non-null entries, so keys cleared by setAnim are not counted.
     */
    fun getAnimSize(): Int {
        var i = 0
        animList.forEach {
            if (it.value != null) i++
        }
        return i
    }

    /**
     * Setting a group clears in and out, and setting in or out clears the group. Passing null
     * removes that type.
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?) {
        if (type == AnimType.TYPE_GROUP) {
            animList[AnimType.TYPE_IN] = null
            animList[AnimType.TYPE_OUT] = null
        } else {
            animList[AnimType.TYPE_GROUP] = null
        }
        animList[type] = animInfo
        refreshAnim()
    }

    /**
     * Slot 1 holds the in or group animation and slot 2 the out animation. A group spans the whole
     * timeline: a range of 2 to 5 gives a duration of 3, and slot 2 is cleared.
     */
    fun refreshAnim() {
        val group = animList[AnimType.TYPE_GROUP]
        if (group != null) {
            refreshAnimInfo(2, null)
            group.animDuration = timeLineEnd - timeLineStart
            refreshAnimInfo(1, group)
        } else {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
    }

    fun getAnim(type: AnimType): AnimInfo? {
        return animList[type]
    }

    fun registered() {
        animList.forEach { it.value?.registered() }
        refreshAnim()
    }

    private fun refreshAnimInfo(index: Int, animInfo: AnimInfo?) {
        mediaObject?.run {
            // The slot is reset to id 0 with zero duration when there is no animation or when
            // setAnimation_2 returns null.
            if (animInfo == null || setAnimation_2(index, animInfo.animId, animInfo.animDuration) == null)
                setAnimation_2(index, 0, 0f)
        }
        if (captionLiteList.size <= 0) return
        captionLiteList.forEach {
            if (animInfo == null || it.setAnimation(
                    index,
                    animInfo.animId,
                    animInfo.animDuration,
                    animInfo.cycleDuration
                ) == null
            )
                it.setAnimation(index, 0, 0F, 0F)
        }
    }

    /**
     * Clears both renderer kinds first, so at most one of them is populated afterwards.
     */
    private fun createLiteObjectList() {
        captionLiteList.clear()
        mediaObject = null
        if (styleInfo.frameArray.size > 0) {
            val frameArray = styleInfo.frameArray
            val caption = CaptionLiteObject(
                FlowSdkInit.context,
                frameArray[0].pic
            )
            // Any non-empty blend mode gives Screen blending, whatever the mode's value.
            if (!styleInfo.blendMode.isNullOrEmpty())
                caption.setBlendParameters(BlendParameters.Screen())

            // The first frame's picture created the caption. Each later frame is added with its
            // time passed through MiscUtils.ms2s.
            for (i in 1 until frameArray.size) {
                val item = frameArray[i]
                caption.addMediaFilePath(MiscUtils.ms2s(item.time), item.pic)
            }
            caption.setFlipType(flipType)
            caption.setAngle(-angle.toInt())
            caption.setShowRectF(RectF(showRectF))
            caption.setTimelineRange(timeLineStart, timeLineEnd)
            captionLiteList.add(caption)
            // The cover becomes the caption's path.
            markCover = caption.path
        } else {
            styleInfo.styleVideoInfo?.run {
                getThumbPath()?.let { markCover = it }
                mediaObject = getBlendMediaObject()
                // Only an empty rectangle gets a default. With previewAsp 0.5 and media aspect 1,
                // h = 0.5*0.6/1 = 0.3 and w = 0.6, giving (0.2,0.35,0.8,0.65).
                if (showRectF.isEmpty) {
                    mediaObject?.run {
                        val asp = getAsp(this)
                        var w = defaultSize
                        var h = defaultSize
                        if (asp > ValueManager.previewAsp) h = ValueManager.previewAsp * defaultSize / asp
                        else w = defaultSize / ValueManager.previewAsp * asp
                        // Both branches clip to the full media size.
                        setClipRect(Rect(0, 0, getWidth(), getHeight()))
                        showRectF.set(0.5F - w / 2F, 0.5F - h / 2F, 0.5F + w / 2F, 0.5F + h / 2F)
                    }
                } else {
                    mediaObject?.run {
                        setClipRect(Rect(0, 0, getWidth(), getHeight()))
                    }
                }
            }
        }
    }


    /**
     * Aspect ratio of the media; a left/right mask clip halves the width, other mask clips double it.
     */
    private fun getAsp(media: MediaObject): Float {
        val blendParameters = media.getBlendParameters()
        return if (blendParameters != null) {
            if (blendParameters is BlendParameters.Mask) {
                when (blendParameters.getMaskClipType()) {
                    BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR ->
                        media.getWidth() * 1.0f / 2 / media.getHeight()
                    else ->
                        media.getWidth() * 1.0f * 2 / media.getHeight()
                }
            } else {
                media.getWidth() * 1.0f / media.getHeight()
            }
        } else media.getWidth() * 1.0f / media.getHeight()
    }

    /**
     * Set only by a successful moveFile. While it is null, toTemplateJson returns null.
     */
    @Transient
    private var movePath: String? = null

    /**
     * Returns false when localPath is null or missing. The style goes into a folder named after
     * the hash of the style name, using the config path if TemplateHelper finds one and otherwise
     * localPath. Animations follow into "Anim" under rootPath, and the first failing animation
     * returns false even though movePath is already set.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        localPath?.run {
            if (!this.fileExists()) return false
            val newSubdirectory = subdirectory + File.separator + styleInfo.name.hashCode()
            val path = TemplateHelper.getConfigPath(this)
            val styleFile = if (path != null) File(path) else File(this)
            if (TemplateHelper.moveFile(styleFile, File(rootPath, newSubdirectory))) {
                movePath = newSubdirectory
            } else return false
            if (animList.isNotEmpty()) {
                TemplateHelper.mkDir(rootPath, "Anim")
                animList.forEach { if (it.value?.moveFile(rootPath, "Anim") == false) return false }
            }
            return true
        }
        return false
    }

    /**
     * Flip is written as two booleans, and only animations that produce JSON go into the array. A
     * JSONException leads to a null return.
     */
    override fun toTemplateJson(): JSONObject? {
        movePath?.run {
            val json = JSONObject()
            try {
                json.put(KEY_FOLDER_PATH, this)
                json.put(KEY_CATEGORY_ID, styleInfo.sort?.id)
                json.put(KEY_RESOURCE_ID, styleInfo.networkData?.id)
                json.put(
                    KEY_MIRROR_HORIZONTAL,
                    (flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL)
                )
                json.put(
                    KEY_MIRROR_VERTICAL,
                    (flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL)
                )
                if (animList.isNotEmpty()) {
                    val jsonArray = JSONArray()
                    animList.forEach {
                        it.run { it.value?.toTemplateJson()?.let { jsonArray.put(it) } }
                    }
                    json.put(KEY_ANIM, jsonArray)
                }
                json.put(KEY_ANGLE, angle)
                json.put(KEY_SHOE_RECT_F, SizeInfo(showRectF).toJson())
                return json
            } catch (e: JSONException) {
            }
        }
        return null
    }

    companion object {
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_MIRROR_HORIZONTAL = "flipX"
        private const val KEY_MIRROR_VERTICAL = "flipY"
        private const val KEY_ANGLE = "angle"
        private const val KEY_SHOE_RECT_F = "showRectF"
        private const val KEY_ANIM = "animations"

        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): StickerInfo? {
            val path = FlowPathUtils.getFilePath(root, json.optString(KEY_FOLDER_PATH))
            if (path != null && path.fileExists()) {
                val styleInfo = StyleInfo(
                    Sort(json.optString(KEY_CATEGORY_ID)),
                    NetworkData("", json.optString(KEY_RESOURCE_ID))
                )
                StyleManager.parsingConfig(path, styleInfo)

                val data = StickerInfo(styleInfo)
                // Replaces the sticker path the constructor derived with the template folder.
                data.localPath = path

                // Both flags together map to FLIP_TYPE_VERTICAL_HORIZONTAL. If neither is set, the
                // flip stays at the default FLIP_TYPE_NONE.
                val horizontal = json.optBoolean(KEY_MIRROR_HORIZONTAL)
                val vertical = json.optBoolean(KEY_MIRROR_VERTICAL)
                if (horizontal && vertical) data.flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                else if (horizontal) data.flipType = FlipType.FLIP_TYPE_HORIZONTAL
                else if (vertical) data.flipType = FlipType.FLIP_TYPE_VERTICAL

                // Entries are keyed by their own animType, so a later duplicate overwrites an
                // earlier one. They are only stored here and reach the renderers when refreshAnim
                // runs, for example through registered().
                json.optJSONArray(KEY_ANIM)?.run {
                    for (i in 0 until length()) {
                        AnimInfo.readTemplateJson(root, optJSONObject(i))?.let {
                            data.animList[it.animType] = it
                        }
                    }
                }
                // JSONObject.optDouble gives NaN when the key is missing.
                data.angle = json.optDouble(KEY_ANGLE).toFloat()
                SizeInfo()
                    .run {
                        // The rectangle is overwritten only when readJson succeeds; otherwise the
                        // one set during construction remains.
                        if (readJson(json.optJSONObject(KEY_SHOE_RECT_F))) {
                            data.showRectF.set(getRectF())
                        }
                    }
                return data
            }
            return null
        }
    }
}
