/*
 * Holds a chosen subtitle template (category, resource and local template path) together with the
 * CaptionExtObject that draws it. apply() parses the template config and rebuilds the caption's
 * labels. It keeps each old label's text by index and the previous center, maps template pixel
 * rectangles from a 640x360 base into normalized coordinates corrected for the preview aspect
 * ratio, and attaches in, out and group animations. registeredCaption and refreshFontSize attach
 * or detach a CaptionBroadcastReceiver that points back to this instance. For saving, moveFile
 * must succeed before toTemplateJson returns anything, and readTemplateJson reverses the JSON by
 * calling apply and then restoring rectangle, scale, angle and texts.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils
import com.alvaza.models.caption.CaptionExtObject
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.manager.SubtitleManager
import com.dalrivio.veflow.receiver.CaptionBroadcastReceiver
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * previewAsp is the preview width-to-height ratio; apply compares it against 1.7777778 to decide
 * whether template rectangles need aspect correction.
 */
class SubtitleExtInfo(
    private val previewAsp: Float,
    var sort: Sort,
    var networkData: NetworkData
) : BaseInfo() {
    /**
     * Kept out of serialization; it is set by registeredCaption or refreshFontSize and cleared by
     * unRegisteredCaption.
     */
    @Transient
    private var mReceiver: CaptionBroadcastReceiver? = null
    /**
     * May be null, in which case apply returns without touching captionExtObject; onCopy and
     * readTemplateJson overwrite it after construction.
     */
    var localPath: String? =
        FlowPathUtils.getSubtitlePath(networkData.file)
    /**
     * When true, registeredCaption registers even for an auto-size caption, and refreshFontSize
     * consumes the flag and resets it to false; readTemplateJson sets it to whether the template
     * was fixed-size.
     */
    var fontSize = false
    var captionExtObject: CaptionExtObject = CaptionExtObject()

    /**
     * Swapping the template keeps the current center and non-empty label texts, because apply
     * reads both before resetting the caption object.
     */
    fun setTemplate(sort: Sort, networkData: NetworkData) {
        this.sort = sort
        this.networkData = networkData
        localPath = FlowPathUtils.getSubtitlePath(networkData.file)

        apply()
    }

    /**
     * Restores the shown rectangle from originShow, puts the center in the middle of the
     * normalized frame and clears rotation; a copy of originShow is passed so the argument is a
     * separate object from the field.
     */
    fun onReset() {
        val oldRectF = RectF(captionExtObject.originShow)
        captionExtObject.refreshShowRectF(oldRectF, true)
        captionExtObject.setCenter(PointF(0.5f, 0.5f))
        captionExtObject.rotateCaption = 0.0f
    }

    fun apply() {
        val localPath = localPath ?: return
        // If the config cannot be parsed, the caption keeps its current state.
        val subtitleTemplateInfo =SubtitleManager.parsingConfig(localPath)?: return
        // Copied before reset() so the previous position survives and can be restored at the end
        // of apply.
        val centerRect = RectF(captionExtObject.showRectF)
        //老captionAll
        val oldCaptionAll = captionExtObject.captionAll
        //清空captionExtObject
        captionExtObject.reset()
        // Keyed by text index; if a text lists two animations of the same type, the later one
        // overwrites the earlier.
        val inAnim = HashMap<Int, AnimInfo?>()
        val outAnim = HashMap<Int, AnimInfo?>()
        val groupAnim = HashMap<Int, AnimInfo?>()
        val texts = subtitleTemplateInfo.text
        if (texts != null) {
            //自适应显示
            if (subtitleTemplateInfo.width > 0 && subtitleTemplateInfo.height > 0) {
                captionExtObject.isAutoSize = true
                // 模板尺寸以 640x360 (16:9) 为基准
                val width = subtitleTemplateInfo.width * 1.0f / 640f / 2
                val height = subtitleTemplateInfo.height * 1.0f / 360f / 2
                val rectF = RectF(
                    subtitleTemplateInfo.centerX - width, subtitleTemplateInfo.centerY - height,
                    subtitleTemplateInfo.centerX + width, subtitleTemplateInfo.centerY + height
                )

                var xScale = 1.0f
                var yScale = 1.0f
                //非16:9，做修正
                if (abs(1.7777778f - previewAsp) > 0.0001f) {
                    val rectFNew = FlowUtils.correctionRatio(
                        rectF,
                        rectF.width() / rectF.height() * 1.7777778f,
                        1.7777778f, previewAsp
                    )
                    xScale = rectFNew.width() / rectF.width()
                    yScale = rectFNew.height() / rectF.height()

                    //展示用，修正字幕位置和范围
                    val matrix = Matrix()
                    // Applies the caption's current scale around the template center, then moves
                    // the result onto the previous center, so originRectF is the on-screen
                    // rectangle while rectFNew is the unscaled one.
                    matrix.postScale(
                        captionExtObject.scale, captionExtObject.scale,
                        rectF.centerX(), rectF.centerY()
                    )
                    matrix.postTranslate(centerRect.centerX() - rectF.centerX(), centerRect.centerY() - rectF.centerY())
                    val originRectF = RectF()
                    matrix.mapRect(originRectF, rectFNew)
                    //记录原大小
                    captionExtObject.setOriginalRectF(rectFNew, originRectF)
                } else {
                    val matrix = Matrix()
                    // Same mapping as the corrected branch but starting from the uncorrected
                    // template rectangle.
                    matrix.postScale(
                        captionExtObject.scale, captionExtObject.scale,
                        rectF.centerX(), rectF.centerY()
                    )
                    matrix.postTranslate(centerRect.centerX() - rectF.centerX(), centerRect.centerY() - rectF.centerY())
                    val originRectF = RectF()
                    matrix.mapRect(originRectF, rectF)
                    //记录原大小
                    captionExtObject.setOriginalRectF(rectF, originRectF)
                }

                //计算缩放比
                val matrix = Matrix()
                // Scales about the template center by the aspect correction factors; it is applied
                // to text rectangles only in the non-16:9 case.
                matrix.postScale(xScale, yScale, rectF.centerX(), rectF.centerY())

                val count = texts.size
                for (index in 0 until count) {
                    val text = texts[index]
                    val label = text.getLabel()

                    //判断是否有老字幕，进行替换
                    if (oldCaptionAll != null && index < oldCaptionAll.size) {
                        val item = oldCaptionAll[index]
                        val oldText = item.textContent
                        if (!TextUtils.isEmpty(oldText)) {
                            label.textContent = oldText
                        }
                    }

                    //修正字幕text位置
                    val textRectF = text.getShowRect_2()
                    if (textRectF != null && !textRectF.isEmpty) {
                        // Text rectangles are in template pixels on the 640x360 base, offset from
                        // the template's top-left; for example rectF.left 0.25 and a text left of
                        // 64 gives 0.25 + 0.1 = 0.35.
                        val textRect = RectF(
                            rectF.left + textRectF.left / 640f,
                            rectF.top + textRectF.top / 360f,
                            rectF.left + textRectF.right / 640f,
                            rectF.top + textRectF.bottom / 360f
                        )
                        //非16:9，做修正
                        if (abs(1.7777778f - previewAsp) > 0.0001f) {
                            matrix.mapRect(textRect, textRect)
                        }

                        //相对于原始范围的比例
                        val originRect = captionExtObject.originShow
                        // Expresses the text box as fractions of originShow as set above; for
                        // example an origin left of 0.25 and width of 0.5 turn a text left of 0.35
                        // into 0.2.
                        label.showRect = RectF(
                            (textRect.left - originRect.left) / originRect.width(),
                            (textRect.top - originRect.top) / originRect.height(),
                            (textRect.right - originRect.left) / originRect.width(),
                            (textRect.bottom - originRect.top) / originRect.height()
                        )
                    } else {
                        // With no usable text rectangle, the label covers the whole caption.
                        label.showRect = RectF(0.0f, 0.0f, 1.0f, 1.0f)
                    }

                    val anims = text.anims
                    if (anims != null) {
                        for (animParse in anims) {
                            val animInfo = animParse.animInfo ?: continue
                            when (animParse.animType) {
                                "in" -> {
                                    //进场动画
                                    inAnim[index] = animInfo
                                }
                                "out" -> {
                                    //出场动画
                                    outAnim[index] = animInfo
                                }
                                "group" -> {
                                    //所有动画
                                    groupAnim[index] = animInfo
                                }
                            }
                        }
                    }

                    //添加字幕
                    captionExtObject.addLabel(label)
                }
            } else {
                //不需要自适应显示
                captionExtObject.isAutoSize = false
                // Without auto-size, labels keep the positions that getLabel gives them; only text
                // carry-over and animations are applied.
                val count = texts.size
                for (index in 0 until count) {
                    val text = texts[index]
                    val label = text.getLabel()

                    //判断是否有老字幕，进行替换
                    if (oldCaptionAll != null && index < oldCaptionAll.size) {
                        val item = oldCaptionAll[index]
                        val oldText = item.textContent
                        if (!TextUtils.isEmpty(oldText)) {
                            label.textContent = oldText
                        }
                    }

                    val anims = text.anims
                    if (anims != null) {
                        for (animParse in anims) {
                            val animInfo = animParse.animInfo ?: continue
                            when (animParse.animType) {
                                "in" -> {
                                    //进场动画
                                    inAnim[index] = animInfo
                                }
                                "out" -> {
                                    //出场动画
                                    outAnim[index] = animInfo
                                }
                                "group" -> {
                                    //所有动画
                                    groupAnim[index] = animInfo
                                }
                            }
                        }
                    }

                    //添加字幕
                    captionExtObject.addLabel(label)
                }
            }

            //刷新动画
            refreshAnim(inAnim, outAnim, groupAnim)
        }

        //添加框
        val background = subtitleTemplateInfo.background
        // When the template has a background, it sets the frame images built from the template's
        // folder and name.
        if (background != null) {
            captionExtObject.setFrameArray(
                background.getFrameInfo(
                    subtitleTemplateInfo.localPath, subtitleTemplateInfo.name
                ), null
            )
        }

        //位置跟随上一条
        captionExtObject.setCenter(PointF(centerRect.centerX(), centerRect.centerY()))
        // The center was set from centerRect on the line above, so the rebuilt caption stays where
        // the previous one was shown.
        captionExtObject.index = 0
    }

    /**
     * The copy shares the sort and networkData references but gets its own CaptionExtObject
     * through the copy constructor; receiver, fontSize and movePath are not carried over.
     */
    fun onCopy(): SubtitleExtInfo {
        val info = SubtitleExtInfo(
            previewAsp, sort, networkData
        )
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId

        info.localPath = localPath
        info.captionExtObject = CaptionExtObject(captionExtObject)

        return info
    }

    /**
     * For each label, the out slot gets its out animation or is cleared. The group animation's
     * duration is set to 0 on the shared AnimInfo object. The in slot is set to group then in when
     * an in animation exists, otherwise it is cleared and then given the group animation.
     */
    private fun refreshAnim(
        inAnim: HashMap<Int, AnimInfo?>,
        outAnim: HashMap<Int, AnimInfo?>,
        groupAnim: HashMap<Int, AnimInfo?>
    ) {
        val items = captionExtObject.captionAll
        val count = items.size
        for (index in 0 until count) {
            val item = items[index]
            refreshAnimInfo(item, CAPTION_OUT, outAnim[index])

            val groupAnimInfo = groupAnim[index]
            val inAnimInfo = inAnim[index]
            if (groupAnimInfo != null) {
                groupAnimInfo.animDuration = 0.0f
            }
            if (inAnimInfo != null) {
                refreshAnimInfo(item, CAPTION_IN, groupAnimInfo)
                refreshAnimInfo(item, CAPTION_IN, inAnimInfo)
            } else {
                refreshAnimInfo(item, CAPTION_IN, null)
                refreshAnimInfo(item, CAPTION_IN, groupAnimInfo)
            }
        }
    }

    /**
     * A null animInfo, or a null result from setAnimation, falls back to id 0 with zero durations,
     * which is the form used to clear a slot.
     */
    private fun refreshAnimInfo(
        item: com.alvaza.models.caption.CaptionItem,
        animType: Int,
        animInfo: AnimInfo?
    ) {
        val set = if (animInfo == null) {
            null
        } else item.setAnimation(
            animType, animInfo.animId,
            animInfo.animDuration,
            animInfo.cycleDuration,
            animInfo.isKok
        )
        set ?: item.setAnimation(animType, 0, 0f, 0f, false)
    }

    fun registeredCaption() {
        // Auto-size captions register a receiver only while a fixed font size is pending.
        if (captionExtObject.isAutoSize && !fontSize) {
            return
        }
        mReceiver = CaptionBroadcastReceiver()
        // The receiver and its back-reference are kept only when registration returns non-null;
        // otherwise the field is cleared.
        if (captionExtObject.registered(mReceiver) != null) {
            mReceiver?.mSubtitleExtInfo = this
        } else {
            mReceiver = null
        }
    }

    /**
     * Safe to call repeatedly; the field ends null either way.
     */
    private fun unRegisteredCaption() {
        val receiver = mReceiver
        if (receiver != null) {
            captionExtObject.unRegistered(receiver)
        }
        mReceiver = null
    }

    /**
     * With a pending fixed size, the caption detaches its receiver and clears the flag. If the
     * size changed, it switches to fixed size through cutoverCaption with a fresh receiver;
     * otherwise it just refreshes. Without a pending size it detaches and refreshes its size.
     */
    fun refreshFontSize() {
        if (fontSize) {
            //强制更新为固定字体大小
            val isChanged = captionExtObject.refreshFontSize()

            //解绑监听
            unRegisteredCaption()
            fontSize = false

            if (isChanged) {
                captionExtObject.isAutoSize = false
                mReceiver = CaptionBroadcastReceiver()
                mReceiver?.mSubtitleExtInfo = this
                captionExtObject.cutoverCaption(mReceiver)
            } else {
                captionExtObject.refresh(true, false)
            }
        } else {
            unRegisteredCaption()
            captionExtObject.refreshSize()
        }
    }

    ///////////////////////////////////////////保存相关///////////////////////////////////////////
    @Transient
    private var movePath: String? = null

    /**
     * Returns true when there is no local path, because nothing needs moving, and false when the
     * file is missing or the move fails. On success movePath holds the destination relative to
     * rootPath, which toTemplateJson requires.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        val currentPath = localPath
        currentPath?.let {
            //检测本地是否存在
            if (currentPath.fileExists()) {
                // The folder is keyed by the hash of the resource name and id, so two resources with
                // the same name and id map to the same folder.
                val subdir = "$subdirectory/${"${networkData.name}${networkData.id}".hashCode()}"
                var bool = false
                // Moves the template's config folder when TemplateHelper finds one, otherwise the
                // localPath file itself.
                val parent = TemplateHelper.getConfigPath(currentPath)
                val file = if (parent != null) {
                    File(parent)
                } else {
                    File(currentPath)
                }
                TemplateHelper.moveFile(file, File(rootPath, subdir)).let {
                    if (it) {
                        bool = true
                        movePath = subdir
                    }
                }
                return bool
            }
            return false
        }
        /**可以为空*/
        return true
    }

    /**
     * Returns null until moveFile has succeeded on this instance, because movePath is transient
     * and starts null.
     */
    override fun toTemplateJson(): JSONObject? {
        val path = movePath ?: return null
        val json = JSONObject()
        try {
            //移动后的路径
            json.put(KEY_FOLDER_PATH, path)

            json.put(KEY_CATEGORY_ID, sort.id)
            json.put(KEY_RESOURCE_ID, networkData.id)

            //这里提取需要保存的内容
            //1.范围
            val rectF = captionExtObject.showRectF
            val sizeInfo = SizeInfo(rectF)
            json.put(KEY_SHOW, sizeInfo.toJson())

            //2.角度
            json.put(KEY_ANGLE, -captionExtObject.rotateCaption)

            //3.大小
            json.put(KEY_SCALE, captionExtObject.scale)

            //4.所有字幕
            val items = captionExtObject.captionAll
            // Content order follows captionAll, which readTemplateJson relies on to restore text
            // by index.
            if (items != null) {
                val array = JSONArray()
                for (item in items) {
                    array.put(
                        item.textContent
                    )
                }
                json.put(KEY_CONTENT, array)
            }
        } catch (e: JSONException) {
            return null
        }
        return json
    }

    /**
     * JSON keys shared by toTemplateJson and readTemplateJson; renaming one breaks reading of
     * saved data.
     */
    companion object {
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_CATEGORY_ID = "networkCategoryId"
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_SHOW = "showRectF"
        private const val KEY_ANGLE = "angle"
        private const val KEY_SCALE = "scale"
        private const val KEY_CONTENT = "content"

        // 字幕动画类型：进场 / 出场
        private const val CAPTION_IN = 1
        private const val CAPTION_OUT = 2

        /**
         * Returns null when the saved folder is missing. Otherwise it builds the info from
         * category and resource ids, points localPath at the saved folder, runs apply to rebuild
         * labels, then restores the rectangle, scale, angle and texts.
         */
        @JvmStatic
        fun readTemplateJson(
            root: String, asp: Float, json: JSONObject
        ): SubtitleExtInfo? {
            val path = json.optString(KEY_FOLDER_PATH)
            val filePath = FlowPathUtils.getFilePath(root, path)
            if (null == filePath || !filePath.fileExists()) {
                return null
            }
            val sort = Sort(json.optString(KEY_CATEGORY_ID))
            val data = NetworkData("", json.optString(KEY_RESOURCE_ID))
            val extInfo = SubtitleExtInfo(asp, sort, data)
            extInfo.localPath = filePath
            extInfo.apply()

            val sizeInfo = SizeInfo()
            sizeInfo.readJson(json.optJSONObject(KEY_SHOW))
            val rectF = sizeInfo.getRectF()
            extInfo.captionExtObject.setOriginalRectF(null, rectF)

            //缩放尺寸
            val scale = json.optDouble(KEY_SCALE).toFloat()
            extInfo.captionExtObject.scale = scale

            //旋转角度
            val angle = -json.optDouble(KEY_ANGLE).toFloat()
            extInfo.captionExtObject.rotateCaption = angle

            //所有字幕
            val texts = json.optJSONArray(KEY_CONTENT)
            if (null != texts) {
                val count = texts.length()
                for (index in 0 until count) {
                    // Saved texts beyond the number of rebuilt labels are ignored.
                    if (index < (extInfo.captionExtObject.captionAll?.size ?: 0)) {
                        extInfo.captionExtObject.captionAll?.get(index)?.textContent =
                            texts.optString(index)
                    }
                }
            }

            //原始大小需要处理一次，为缩放前的大小
            val originShow = RectF()
            extInfo.captionExtObject.setCenter(PointF(rectF.centerX(), rectF.centerY()))
            // The unscaled origin is the saved rectangle shrunk by 1/scale around its center; for
            // example scale 2 with x from 0.2 to 0.6 gives x from 0.3 to 0.5.
            val matrix = Matrix()
            matrix.postScale(1 / scale, 1 / scale, rectF.centerX(), rectF.centerY())
            matrix.mapRect(originShow, rectF)
            extInfo.captionExtObject.setOriginalRectF(originShow, rectF)

            // The display name is taken from the caption's own text, because the resource name is
            // not saved.
            extInfo.markName = extInfo.captionExtObject.text

            //FixMe:暂时使用动态字体大小
            extInfo.fontSize = !extInfo.captionExtObject.isAutoSize
            // Auto-size is forced on while fontSize remembers a fixed-size template, so
            // registeredCaption will register and refreshFontSize can later switch back to fixed
            // size.
            extInfo.captionExtObject.isAutoSize = true
            extInfo.captionExtObject.refreshShowRectF(rectF, true)
            return extInfo
        }
    }
}
