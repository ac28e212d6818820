/*
 * Holds one caption on the video: a CaptionExtObject from the video library plus the bubble style,
 * flower effect, font and animations that configure it. init builds a default label and styles it
 * through setBubble; setFlowerInfo and setAnim/refreshAnim then push settings down to every
 * CaptionItem the CaptionExtObject holds. For template export, moveFile must run before
 * toTemplateJson, because only a successful style move sets moveStylePath, and without it
 * toTemplateJson returns null. readTemplateJson rebuilds an instance from that JSON.
 * registeredCaption and refreshFontSize manage a CaptionBroadcastReceiver that lives only in a
 * transient field.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.util.SparseArray

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.models.caption.CaptionExtObject
import com.alvaza.models.caption.CaptionItem
import com.alvaza.models.caption.FrameInfo
import com.alvaza.models.caption.TimeArray
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.bean.info.StyleInfo
import com.dalrivio.veflow.bean.info.TimeArrayInfo
import com.dalrivio.veflow.bean.info.template.CaptionItemInfo
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.bean.type.AnimType
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.FlowerManager
import com.dalrivio.veflow.manager.StyleManager
import com.dalrivio.veflow.receiver.CaptionBroadcastReceiver
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists

import java.io.File

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SubtitleInfo : BaseInfo() {
    /**
     * Every method works on this object; onCopy replaces it with a copy built by the
     * CaptionExtObject copy constructor.
     */
    var captionExtObject: CaptionExtObject = CaptionExtObject()

    var styleInfo: StyleInfo? = null
    var flower: FlowerInfo? = null
    var ttfInfo: TtfInfo? = null
    /**
     * True when the style is named text_sample or text_vertical, or when auto-size is off; set by
     * the cutover branch of setBubble and by readTemplateJson.
     */
    var mHideDashed: Boolean = false

    /**
     * When true, registeredCaption registers a receiver even while auto-size is on, and
     * refreshFontSize takes its font-refresh path; readTemplateJson sets it to whether the loaded
     * style turned auto-size off.
     */
    var fontSize: Boolean = false

    @Transient
    private var mReceiver: CaptionBroadcastReceiver? = null

    /**
     * Adds one white 20-size label showing the hint, then applies the default style; the cutover
     * in setBubble then sets hintContent to the style's textContent, while markName keeps the
     * hint.
     */
    fun init(virtualVideo: VirtualVideo?, virtualVideoView: VirtualVideoView?, hint: String) {
        captionExtObject.setVirtualVideo(virtualVideo, virtualVideoView)

        val captionItem = CaptionItem()
        captionItem.fontSize = 20F
        captionItem.textColor = Color.WHITE
        captionItem.hintContent = hint
        captionExtObject.addLabel(captionItem)
        // The box is 0.2 wide and 0.1 tall, centred on (0.5, 0.5); the scale of 1.5 below is the
        // same factor onReset restores.
        captionExtObject.setOriginalRectF(null, RectF(0.4f, 0.45f, 0.6f, 0.55f))
        captionExtObject.scale = 1.5F
        setBubble(StyleManager.getDefaultStyle())
        captionExtObject.refreshMeasuring()
        markName = hint
    }

    /**
     * 设置样式
     */
    fun setBubble(info: StyleInfo, isCutover: Boolean = true) {
        this.styleInfo = info
        // Copied before the label list is cleared so the old box centre is still known when the
        // new style's box is placed.
        val icBefore = RectF(captionExtObject.showRectF)
        val captionItem = captionExtObject.captionItem
        captionExtObject.removeListLiteObject()

        // Keyed by frame time; SparseArray.put replaces an earlier frame that has the same time.
        val frameArray = SparseArray<FrameInfo>()
        info.frameArray.forEach {
            frameArray.put(it.time, FrameInfo(it.time, it.pic))
        }

        val timeArrays = arrayListOf<TimeArray>()
        for (i in 0 until info.timeArrays.size) {
            // Every element must be a TimeArrayInfo, or the cast throws ClassCastException.
            val timeArray = info.timeArrays[i] as TimeArrayInfo
            timeArrays.add(TimeArray(timeArray.begin, timeArray.end))
        }
        captionExtObject.setFrameArray(frameArray, timeArrays)
        // Auto-size is on only when the style has at least one frame; the stretch branches below
        // can turn it off again.
        captionExtObject.isAutoSize = frameArray.size() > 0

        val icAfter = RectF(info.showRectF)
        // Cutover keeps the caption where it was: the style's box is scaled by the current scale
        // around its own centre, then moved onto the old centre. Example: old centre (0.5, 0.5),
        // style box (0.1, 0.1, 0.3, 0.2), scale 1.5 gives (0.05, 0.075, 0.35, 0.225), then after
        // the shift (0.35, 0.425, 0.65, 0.575).
        if (isCutover) {
            //切换样式不切换文本框
            val tempRect = RectF()
            val matrix = Matrix()
            // A 1x scale, so tempRect ends up equal to the style's box and is passed on as the
            // unscaled original.
            matrix.postScale(1F, 1F, tempRect.centerX(), tempRect.centerY())
            matrix.mapRect(tempRect, icAfter)
            val scale = captionExtObject.scale
            icAfter.set(tempRect)
            matrix.reset()
            matrix.postScale(scale, scale, icAfter.centerX(), icAfter.centerY())
            matrix.postTranslate(icBefore.centerX() - icAfter.centerX(), icBefore.centerY() - icAfter.centerY())
            matrix.mapRect(icAfter, icAfter)
            captionExtObject.setOriginalRectF(tempRect, icAfter)

            // Same rule readTemplateJson applies after it loads a style.
            mHideDashed = "text_sample" == info.name || "text_vertical" == info.name ||
                    !captionExtObject.isAutoSize

            captionItem.setShowRect(info.textRectF)
            captionItem.hintContent = info.textContent

            // Stretchable style: the nine-patch rect turns the normalised ninePitch into the
            // style's own units, e.g. left 0.25 with width 200 gives 50.
            if (info.lashen) {
                captionItem.fontSize = 20F
                captionExtObject.isAutoSize = false
                val ninePitch = info.ninePitch

                val ninePatchRect = RectF(
                        ninePitch.left * info.width, ninePitch.top * info.height,
                        ninePitch.right * info.width, ninePitch.bottom * info.height)
                captionExtObject.setNinePatch(ninePatchRect,
                        info.textRectF,
                        info.width, info.height)
            } else {
                captionItem.fontSize = 0F
                captionExtObject.setNinePatch(null, null, 0f, 0f)
            }
            captionItem.setAlignment(1, 1)
            captionItem.vertical = if (info.vertical) 1 else 0
            captionItem.textColor = info.textColor
            captionItem.fontFile = info.textFont
            captionItem.setOutline(true)
            captionItem.outlineColor = info.strokeColor
            captionItem.outlineWidth = info.strokeWidth.toFloat()
            captionExtObject.setKeyAnimate(null)
        } else {
            captionItem.vertical = if (info.vertical) 1 else 0
            captionExtObject.setOriginalRectF(info.showRectF, icAfter)
            if (info.lashen) {
                captionExtObject.isAutoSize = false
                val ninePitch = info.ninePitch
                val ninePatchRect = RectF(
                        ninePitch.left * info.width, ninePitch.top * info.height,
                        ninePitch.right * info.width, ninePitch.bottom * info.height)
                captionExtObject.setNinePatch(ninePatchRect, info.textRectF, info.width, info.height)
            } else {
                captionExtObject.setNinePatch(null, null, 0f, 0f)
            }
        }
    }

    /**
     * 设置花字效果
     */
    fun setFlowerInfo(flowerInfo: FlowerInfo?) {
        // The config is parsed once and its effect is set on every caption item; a null flowerInfo
        // passes a null effect to each item.
        this.flower = flowerInfo
        val config = if (flower != null) {
            FlowerManager.parsingConfig(flowerInfo!!.localPath)
        } else {
            null
        }
        val captionItems = captionExtObject.captionAll
        captionItems?.let {
            for (captionItem in it) {
                captionItem.setEffectConfig(config?.effect)
            }
        }
    }

    fun setTimeline(start: Float, end: Float) {
        captionExtObject.setTimeline(start, end)
    }

    /**
     * Counts only non-null entries, because setAnim stores nulls for the slots it clears, so the
     * map size can be larger than this count.
     */
    fun getAnimSize(): Int {
        var count = 0
        for (animInfo in animList.values) {
            if (animInfo != null) {
                count++
            }
        }
        return count
    }

    /**
     * A group animation excludes in/out, and the reverse. Example: setting TYPE_IN and then
     * TYPE_GROUP leaves {IN: null, OUT: null, GROUP: x}, so getAnimSize returns 1. Passing
     * isRefresh false defers the push to the items.
     */
    fun setAnim(type: AnimType, animInfo: AnimInfo?, isRefresh: Boolean = true) {
        if (AnimType.TYPE_GROUP == type) {
            animList[AnimType.TYPE_IN] = null
            animList[AnimType.TYPE_OUT] = null
        } else {
            animList[AnimType.TYPE_GROUP] = null
        }
        animList[type] = animInfo
        if (isRefresh) {
            refreshAnim()
        }
    }

    /**
     * Slot 2 takes the out animation and slot 1 the in animation. A group animation empties slot 2
     * and fills slot 1 with a duration stretched to the whole timeline, e.g. 2.0 to 7.5 gives 5.5;
     * this writes into the stored AnimInfo.
     */
    fun refreshAnim() {
        val animInfo = animList[AnimType.TYPE_GROUP]
        if (animInfo != null) {
            refreshAnimInfo(2, null)
            animInfo.animDuration = captionExtObject.endTimeline - captionExtObject.startTimeline
            refreshAnimInfo(1, animInfo)
        } else {
            refreshAnimInfo(2, animList[AnimType.TYPE_OUT])
            refreshAnimInfo(1, animList[AnimType.TYPE_IN])
        }
        captionExtObject.refresh(false, false)
    }

    fun getAnim(type: AnimType): AnimInfo? {
        return animList[type]
    }

    /**
     * Calls registered on each stored animation, then pushes all of them to the caption items.
     */
    fun registered() {
        for (animInfo in animList.values) {
            if (animInfo != null) {
                animInfo.registered()
            }
        }
        refreshAnim()
    }

    /**
     * 恢复默认大小
     */
    fun onReset() {
        // Restores the 1.5x box around originShow, e.g. (0.4, 0.45, 0.6, 0.55) becomes (0.35,
        // 0.425, 0.65, 0.575), moves the centre to (0.5, 0.5) and clears rotation.
        val tempRect = RectF()
        val rectF = captionExtObject.originShow
        val scale = 1.5F
        val matrix = Matrix()
        matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY())
        matrix.mapRect(tempRect, rectF)
        captionExtObject.refreshShowRectF(tempRect, true)
        captionExtObject.setCenter(PointF(0.5F, 0.5F))
        captionExtObject.rotateCaption = 0F
    }

    /**
     * Members are copied through their own onCopy; the receiver and moveStylePath are not carried
     * over, so the copy must go through registeredCaption and moveFile again.
     */
    fun onCopy(): SubtitleInfo {
        val info = SubtitleInfo()
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId
        for ((key, value) in animList) {
            info.animList[key] = value?.onCopy()
        }
        info.refreshAnim()
        info.flower = flower?.onCopy()
        info.styleInfo = styleInfo?.onCopy()
        info.ttfInfo = ttfInfo?.onCopy()
        info.mHideDashed = mHideDashed
        info.fontSize = fontSize
        info.captionExtObject = CaptionExtObject(captionExtObject)
        return info
    }

    /**
     * For each non-null item it tries to set the animation in the given slot; if animInfo is null
     * or setAnimation returns null, the slot is reset with id 0, zero durations and false.
     */
    private fun refreshAnimInfo(flag: Int, animInfo: AnimInfo?) {
        captionExtObject.captionAll?.also {
            for (item in it) {
                if (item==null) continue
                if (animInfo == null || item!!.setAnimation(flag, animInfo.animId, animInfo.animDuration,
                                animInfo.cycleDuration, animInfo.isKok) == null) {
                    item.setAnimation(flag, 0, 0f, 0f, false)
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    fun registeredCaption() {
        // Registers only while auto-size is off or fontSize is set; the receiver is kept only when
        // registered returns a non-null list, and is then linked back to this instance.
        if (!captionExtObject.isAutoSize || fontSize) {
            mReceiver = CaptionBroadcastReceiver()
            val captionItemList = captionExtObject.registered(mReceiver!!)
            if (captionItemList != null) {
                mReceiver!!.mSubtitleInfo = this
            } else {
                //重置
                mReceiver = null
            }
        }
    }

    private fun unRegisteredCaption() {
        mReceiver?.let { captionExtObject.unRegistered(it) }
        mReceiver = null
    }

    /**
     * With fontSize set, the old receiver is dropped and the flag cleared. If the library reports
     * the size was reset, auto-size is turned off and a new receiver is passed to cutoverCaption;
     * otherwise the caption is just refreshed. Without the flag, the receiver is dropped and the
     * size recomputed.
     */
    fun refreshFontSize() {
        if (fontSize) {
            val isResetSize = captionExtObject.refreshFontSize()
            unRegisteredCaption()
            fontSize = false
            if (isResetSize) {
                captionExtObject.isAutoSize = false
                mReceiver = CaptionBroadcastReceiver()
                mReceiver!!.mSubtitleInfo = this
                captionExtObject.cutoverCaption(mReceiver!!)
            } else {
                captionExtObject.refresh(true, false)
            }
        } else {
            unRegisteredCaption()
            captionExtObject.refreshSize()
        }
    }

    /**
     * Returns false at the first failed move, and nothing already moved is put back. The style
     * goes to subdirectory plus the decimal hashCode of its name, which can start with a minus
     * sign; the config path is preferred over localPath.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        //样式
        styleInfo?.also {
            if (!it.localPath.fileExists()) return false
            val filePath = "$subdirectory/${it.name.hashCode()}"
            val file: File = TemplateHelper.getConfigPath(it.localPath)?.let {
                File(it)
            } ?: File(it.localPath)
            if (!TemplateHelper.moveFile(file, File(rootPath, filePath))) return false
            // Set only after the style files moved; toTemplateJson depends on it being non-null.
            moveStylePath = filePath
        }

        //花字
        flower?.also {
            if (!it.moveFile(rootPath, subdirectory)) return false
        }

        //ttf
        ttfInfo?.also {
            if (!it.moveFile(rootPath, subdirectory)) return false
        }

        //动画
        if (animList.isNotEmpty()) {
            // Animations always go into the fixed Anim folder under rootPath, whatever
            // subdirectory is.
            TemplateHelper.mkDir(rootPath, "Anim")
            for (animInfo in animList.values) {
                if (animInfo != null) {
                    if (!animInfo.moveFile(rootPath, "Anim")) return false
                }
            }
        }

        return true
    }

    @Transient
    private var moveStylePath: String? = null

    /**
     * Any JSONException gives null rather than a partial object; the frame, scale and angle are
     * written as they stand now.
     */
    override fun toTemplateJson(): JSONObject? {
        if (moveStylePath != null) {
            val json = JSONObject()
            try {
                val showInfo = SizeInfo(captionExtObject.showRectF)
                json.put(KEY_SHOW, showInfo.toJson())
                val scale = captionExtObject.scale
                json.put(KEY_SCALE, scale)
                json.put(KEY_ANGLE, captionExtObject.rotateCaption)
                json.put(KEY_BUBBLE, moveStylePath)
                styleInfo?.also {
                    // Either id may be null, and org.json's put with a null value removes that
                    // key, so the key is then absent.
                    json.put(KEY_BUBBLE_CATEGORY, it.sort?.id)
                    json.put(KEY_BUBBLE_RESOURCE, it.networkData?.id)
                }
                captionExtObject.captionAll?.also {
                    val jsonArray = JSONArray()
                    for (captionItem in it) {
                        // Each item is written together with the shared animation map, font and
                        // flower of this caption.
                        val captionItemInfo = CaptionItemInfo(captionItem!!, animList, ttfInfo, flower)
                        jsonArray.put(captionItemInfo.toTemplateJson())
                    }
                    json.put(KEY_WORD_ITEM, jsonArray)
                }
            } catch (ignore: JSONException) {
                return null
            }
            return json
        } else {
            return null
        }

    }

    /**
     * Values may be null; setAnim uses null to mark a cleared slot.
     */
    private val animList: MutableMap<AnimType, AnimInfo?> = mutableMapOf()

    companion object {
        private const val KEY_SHOW = "showRectF"
        private const val KEY_SCALE = "scale"
        private const val KEY_ANGLE = "angle"
        private const val KEY_BUBBLE = "folderPath"
        private const val KEY_BUBBLE_CATEGORY = "networkCategoryId"
        private const val KEY_BUBBLE_RESOURCE = "networkResourceId"
        private const val KEY_WORD_ITEM = "wordItem"

        /**
         * 解析模板中的字幕
         * @param proportion 模板自带视频真实比例（宽/高）
         */
        @JvmStatic
        fun readTemplateJson(root: String, proportion: Float, json: JSONObject): SubtitleInfo? {
            val subtitleInfo = SubtitleInfo()
            val jsonArray = json.optJSONArray(KEY_WORD_ITEM)
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.optJSONObject(i)
                    val captionItemInfo = CaptionItemInfo.readTemplateJson(root, obj)
                    subtitleInfo.captionExtObject.addLabel(captionItemInfo.item)
                    subtitleInfo.markName = captionItemInfo.item.textContent
                    // Only the first item whose font file exists sets ttfInfo; later fonts are
                    // ignored.
                    if (subtitleInfo.ttfInfo == null) {
                        var tff = captionItemInfo.fontPath
                        if (tff != null && tff.fileExists()) {
                            val file = File(tff)
                            val fileName = file.name
                            val networkData = NetworkData(fileName)
                            subtitleInfo.ttfInfo = TtfInfo(networkData).also {
                                tff = captionItemInfo.fontPath
                                it.localPath = tff
                            }
                        }
                    }

                    // Same first-found rule for the flower; a missing resource id becomes an empty
                    // string.
                    if (subtitleInfo.flower == null) {
                        captionItemInfo.flowerPath?.also {
                            if (it.fileExists()) {
                                val resourceId = captionItemInfo.flowerResourceId ?: ""
                                val networkData = NetworkData("", resourceId)
                                subtitleInfo.flower = FlowerInfo(networkData).also {
                                    it.localPath = captionItemInfo.flowerPath
                                }
                            }
                        }
                    }
                    if (captionItemInfo.animList.isNotEmpty()) {
                        for ((key, value) in captionItemInfo.animList) {
                            if (value != null) {
                                // Refresh is deferred; because group and in/out exclude each
                                // other, a later item's animations can clear an earlier item's
                                // ones.
                                subtitleInfo.setAnim(key, value, false)
                            }
                        }
                    }
                }
                val sizeInfo = SizeInfo()
                sizeInfo.readJson(json.optJSONObject(KEY_SHOW))
                val originFrameRect = sizeInfo.getRectF()
                // The saved showRectF is the already scaled frame; it is replaced by an unscaled
                // original below when the scale is positive.
                subtitleInfo.captionExtObject.setOriginalRectF(null, originFrameRect)

                //放大倍数
                val scale = json.optDouble(KEY_SCALE).toFloat()
                subtitleInfo.captionExtObject.scale = scale

                //旋转角度
                subtitleInfo.captionExtObject.rotateCaption = json.optDouble(KEY_ANGLE).toFloat()

                //气泡样式
                val path = json.optString(KEY_BUBBLE)
                // The bubble is applied only if the resolved path exists, with cutover off so
                // template text settings survive.
                val filePath = FlowPathUtils.getFilePath(root, path)
                if (filePath != null && filePath.fileExists()) {
                    val sort = Sort(json.optString(KEY_BUBBLE_CATEGORY))
                    val networkData = NetworkData("", json.optString(KEY_BUBBLE_RESOURCE))
                    val styleInfo = StyleInfo(sort, networkData)
                    StyleManager.parsingConfig(filePath, styleInfo)
                    subtitleInfo.setBubble(styleInfo, false)
                }

                if (scale > 0) {
                    val tempRect = RectF()
                    val matrix = Matrix()
                    // Shrinks the saved frame by 1/scale around its centre, e.g. (0.2, 0.4, 0.8,
                    // 0.6) at scale 2 gives (0.35, 0.45, 0.65, 0.55).
                    matrix.postScale(1f / scale, 1f / scale, originFrameRect.centerX(), originFrameRect.centerY())
                    matrix.mapRect(tempRect, originFrameRect)
                    subtitleInfo.captionExtObject.setOriginalRectF(tempRect, originFrameRect)
                    subtitleInfo.styleInfo?.also {
                        subtitleInfo.mHideDashed = ("text_sample" == it.name
                                || "text_vertical" == it.name
                                || !subtitleInfo.captionExtObject.isAutoSize)
                        //限制文字区域
                        val captionItem = subtitleInfo.captionExtObject.captionItem
                        val textRect = captionItem.showRect
                        // A text rect is derived only when the template item carried none.
                        if (textRect.isEmpty) {
                            val multiple = 10 * proportion
                            val originShowRect = tempRect

                            val ntRectF = it.showRectF
                            val ntTextRectF = it.textRectF
                            // Insets of the style's text rect inside its box, horizontal ones
                            // times multiple and vertical ones times 10. Example: proportion 1
                            // (multiple 10), box (0, 0, 0.4, 0.2), text rect (0.1, 0.1, 0.9, 0.9)
                            // gives left 0.4, top 0.2, right 0.4, bottom 0.2.
                            val left = ntTextRectF.left * ntRectF.width() * multiple
                            val top = ntTextRectF.top * ntRectF.height() * 10
                            val right = (1 - ntTextRectF.right) * ntRectF.width() * multiple
                            val bottom = (1 - ntTextRectF.bottom) * ntRectF.height() * 10

                            // Width-to-height ratio of the unscaled frame in the same units; for
                            // (0.35, 0.45, 0.65, 0.55) and multiple 10 it is 3.
                            val multiple2 =
                                    originShowRect.width() * multiple / (originShowRect.height() * 10)

                            // Refits the style box to that ratio: vertical text keeps the width
                            // and recomputes the height, other text keeps the height and
                            // recomputes the width, e.g. right = 10 * 0.2 * 3 / 10 = 0.6.
                            val tempShowRect: RectF = if (captionItem.vertical == 1) {
                                RectF(ntRectF.left,
                                        ntRectF.top,
                                        ntRectF.right,
                                        ntRectF.top +
                                                multiple * ntRectF.width() / multiple2 / 10)
                            } else {
                                RectF(ntRectF.left,
                                        ntRectF.top,
                                        ntRectF.left +
                                                10 * ntRectF.height() * multiple2 / multiple,
                                        ntRectF.bottom
                                )
                            }

                            val w = tempShowRect.width() * multiple
                            val h = tempShowRect.height() * 10

                            // Turns the insets into fractions of the refitted box: with w 6 and h
                            // 2 the example gives (0.067, 0.1, 0.933, 0.9).
                            tempShowRect.set(
                                    left / w,
                                    top / h,
                                    (w - right) / w,
                                    (h - bottom) / h
                            )

                            captionItem.setShowRect(tempShowRect)
                        }
                    }
                }
                // Records whether the style turned auto-size off before auto-size is forced on, so
                // registeredCaption and refreshFontSize still act on it.
                subtitleInfo.fontSize = !subtitleInfo.captionExtObject.isAutoSize
                subtitleInfo.captionExtObject.isAutoSize = true//默认开启
                subtitleInfo.captionExtObject.refreshShowRectF(originFrameRect, true)
            } else {
                return null
            }

            return subtitleInfo
        }
    }
}
