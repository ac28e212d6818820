/*
 * Holds one styled text entry of a subtitle template and turns it into a CaptionItem. Flag fields
 * are Ints, and only the value 1 counts as on. Colour fields are IntArrays passed through toColor,
 * and 0 is used when an array is null. getLabel reads localPath when it runs, so localPath must be
 * assigned first. It resolves both the font file and the flower-text config against that path.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.RectF
import com.alvaza.models.caption.CaptionItem
import com.dalrivio.veflow.manager.FlowerManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.toColor

class SubText(
    /** 文本 */
    val textContent: String?,
    /** 是否使用蒙版 */
    val mask: Int = 0,
    /** 文本颜色（红色，绿色，蓝色）*/
    var textColor: IntArray?,
    /** 文字尺寸 */
    val fontSize: Float = 0f,
    /** 字体文件 */
    val fontFile: String?,
    /** 排版尺寸 */
    var showRect: FloatArray?,
    /** 对齐方式 */
    val alignment: String,
    /** 是否竖排 */
    val vertical: Int,
    /** 字体是否加粗 */
    val bold: Int,
    /** 字体是否倾斜 */
    val italic: Int,
    /** 字体是否显示下划线 */
    val underline: Int,
    /** 花字文件 */
    val color_text: String,
    /** 是否显示阴影 */
    val shadow: Int,
    /** 阴影颜色（红色，绿色，蓝色）*/
    var shadowColor: IntArray?,
    /** 阴影角度 */
    val shadowAngle: Int,
    /** 阴影边界虚化 */
    val shadowBlur: Float,
    /** 阴影偏移距离 */
    val shadowDistance: Float,
    /** 阴影偏移值，可以是多值 */
    var shadowOffset: FloatArray,
    /** 文字透明度 */
    val alpha: Float,
    /** 文字是否旋转，旋转角度值 */
    val angle: Int,
    /** 是否用外部框 */
    val outline: Int,
    /** 外部框宽度 */
    val outlineWidth: Float,
    /** 外部框颜色（红色，绿色，蓝色）*/
    var outlineColor: IntArray?,
    /** 是否显示背景色 */
    val background: Int,
    /**背景颜色（红色，绿色，蓝色）RGB*/
    var backgroundColor: IntArray?,
    /** 字幕演唱颜色(KTV用到) */
    var ktvColor: IntArray?,
    /** 演唱字幕边框颜色 (KTV用到)*/
    var ktvOutlineColor: IntArray?,
    /**演唱阴影的颜色调 (KTV用到) */
    var ktvShadowColor: IntArray?,
    /** 字幕在场景中的开始时间 */
    val startTime: Float,
    /**字幕在场景中的持续时间 */
    val duration: Float,
    /**文字动画效果类型 */
    var anims: Array<SubTextAnim>?
) {


    /** 本地路径*/
    var localPath: String? = null

    /**
     * 获取排版尺寸
     */
    fun getShowRect_2(): RectF? {
        // Returns null unless the array holds exactly four values, read as left, top, right,
        // bottom. For example, [0, 0, 100, 50] gives RectF(0, 0, 100, 50).
        var showRect: RectF? = null
        if (null != this.showRect && this.showRect!!.size == 4) {
            showRect =
                RectF(this.showRect!![0], this.showRect!![1], this.showRect!![2], this.showRect!![3])
        }
        return showRect
    }

    fun getLabel(): CaptionItem {
        var label: CaptionItem? = null
        label = CaptionItem()
        label.hintContent = textContent

        label.isMask = 1 == mask
        label.fontSize = fontSize
        label.textColor = if (null != textColor) textColor!!.toColor() else 0
        if (null != fontFile) {
            label.fontFile = (
                FlowPathUtils.getFilePath(
                    localPath,
                    fontFile
                )
            )
        }
        // For vertical text the alignment string sets the second argument (left 0, center 1, right
        // 2) and the first stays 1.
        if (1 == vertical) {
            when (alignment) {
                "left" -> label.setAlignment(1, 0)
                "center" -> label.setAlignment(1, 1)
                "right" -> label.setAlignment(1, 2)
                else -> label.setAlignment(1, 1)
            }
        } else {
            // For horizontal text the string sets the first argument and the second stays 1. Any
            // unknown string falls back to (1, 1), the same as "center".
            when (alignment) {
                "left" -> label.setAlignment(0, 1)
                "center" -> label.setAlignment(1, 1)
                "right" -> label.setAlignment(2, 1)
                else -> label.setAlignment(1, 1)
            }
        }
        label.vertical = vertical
        label.isBold = 1 == bold
        label.isItalic = 1 == italic
        label.isUnderline = 1 == underline
        label.angle = angle
        label.alpha = alpha
        //文本框
        label.isOutline = 1 == outline
        // When outline is not 1, the label's outline colour and width are left untouched. The
        // background block below behaves the same way.
        if (1 == outline) {
            if (null != outlineColor) {
                label.outlineColor = outlineColor!!.toColor()
            } else {
                label.outlineColor = 0
            }
            label.outlineWidth = outlineWidth
        }

        //字幕阴影
        label.isShadow = 1 == shadow
        // A shadowOffset with two or more values wins over blur and distance. For example, [3, 4]
        // calls setShadow(color, 3f, 4f, angle). An empty or one-value array uses shadowBlur and
        // shadowDistance instead.
        if (1 == shadow) {
            //阴影偏移值为多值时，获取第一和第二值作为阴影水平和垂直偏移
            if (shadowOffset.size >= 2) {
                label.setShadow(
                    if (null != shadowColor) this.shadowColor!!.toColor() else 0,
                    this.shadowOffset[0],
                    this.shadowOffset[1],
                    shadowAngle.toFloat()
                )
            } else { //使用虚化值和偏移距离
                label.setShadow(
                    if (null != shadowColor) this.shadowColor!!.toColor() else 0,
                    shadowBlur,
                    shadowDistance,
                    shadowAngle.toFloat()
                )
            }
        }

        if (1 == background) {
            if (null != this.backgroundColor) {//文字背景颜色
                label.backgroundColor = backgroundColor!!.toColor()
            } else {
                label.backgroundColor = 0
            }
        }

        // KTV colours are set whatever the flags say, and each is 0 when its array is null.
        label.setKtvShadowColor(if (null != ktvShadowColor) ktvShadowColor!!.toColor() else 0)
        label.setKtvOutlineColor(
            if (null != ktvOutlineColor) ktvOutlineColor!!.toColor() else 0
        )
        label.setKtvColor(if (null != ktvColor) ktvColor!!.toColor() else 0)
        label.startTime = startTime
        label.duration = duration

        // 处理花字配置文件
        var json = FlowerManager.parsingConfig(FlowPathUtils.getFilePath(localPath, color_text))
        // Unlike fontFile, color_text is always looked up. A null parse result leaves the effect
        // config null.
        label.setEffectConfig(json?.effect)
        return label
    }

}
