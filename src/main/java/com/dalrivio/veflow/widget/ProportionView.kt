/*
 * Draws a selectable ratio tile: a rounded outline whose aspect ratio comes from proportion, the
 * ratio's name centered in it, and an optional icon beside the text. calculateSize fits the
 * outline into the view and caches it in rectF. isChecked chooses the selected or ordinary color
 * for the outline, the text and the icon.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.Proportion
import kotlin.math.min

/**
 * @des 显示比例
 */
class ProportionView @JvmOverloads constructor(
    context: Context?, attar: AttributeSet? = null, defStyle: Int = 0
) : View(context, attar, defStyle) {

    /**
     * 外部距离
     */
    private val padding = 20f
    private val radius = 5f
    /**
     * This is the offset from a vertical center to the text baseline, so adding it to centerY
     * centers the glyphs in the box.
     */
    private var textPaintDistance = 0f
    private val rectF = RectF()
    private val textPaint = Paint()
    private val boxPaint = Paint()

    /**
     * 显示比例
     */
    var proportion: Proportion = Proportion("1:1", 1f, 0)
        set(value) {
            field = value
            // Before layout, width and height are 0, so this call leaves rectF untouched and
            // onDraw computes it later.
            calculateSize()
            invalidate()
        }

    /**
     * 默认文字颜色
     */
    var ordinaryColor: Int = -1
    /**
     * 选中文字颜色
     */
    var selectColor: Int = -1

    /**
     * 选中状态
     */
    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }

    private val textRect = Rect()
    private val iconRect = Rect()

    init {
        init()
    }

    private fun init() {
        //text
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = CommonUtils.dip2px(10f).toFloat()
        textPaintDistance = (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 -
                textPaint.fontMetrics.bottom

        //box 矩形框
        boxPaint.isAntiAlias = true
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = 4f

        selectColor = ContextCompat.getColor(context, R.color.flow_main)
        ordinaryColor = ContextCompat.getColor(context, R.color.text_color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The rect is recomputed only while empty, which covers a proportion set before the view
        // was laid out.
        if (rectF.isEmpty) {
            calculateSize()
        }
        val color = if (isChecked) selectColor else ordinaryColor
        textPaint.color = color
        boxPaint.color = color
        //矩形框
        canvas.drawRoundRect(rectF, radius, radius, boxPaint)
        //文字
        val text = proportion.name
        canvas.drawText(text, rectF.centerX(), rectF.centerY() + textPaintDistance, textPaint)

        // An icon id of 0 means the tile shows text only.
        if (proportion.icon != 0) {
            val drawable = if (isChecked) {
                ContextCompat.getDrawable(context, proportion.iconChecked)
            } else {
                ContextCompat.getDrawable(context, proportion.icon)
            }
            drawable?.run {
                textPaint.getTextBounds(text, 0, text.length, textRect)
                // In a wide box the icon sits in the strip left of the text. For example, a 120 by
                // 60 box with 40-wide text gives a 40-wide strip, a radius of min(40, 60) / 2 =
                // 20, and a center 20 from the box's left edge.
                if (rectF.width() > rectF.height()) {
                    val iconWidth = (rectF.width() - textRect.width()) / 2f
                    val iconRadius = min(iconWidth, rectF.height()) / 2
                    val centerX = iconWidth / 2 + rectF.left
                    val centerY = rectF.centerY()
                    iconRect.set(
                        (centerX - iconRadius).toInt(),
                        (centerY - iconRadius).toInt(),
                        (centerX + iconRadius).toInt(),
                        (centerY + iconRadius).toInt()
                    )
                } else {
                    // In a tall box the same sizing uses the strip above the text.
                    val iconWidth = (rectF.height() - textRect.height()) / 2f
                    val iconRadius = min(iconWidth, rectF.width()) / 2
                    val centerX = rectF.centerX()
                    val centerY = iconWidth / 2 + rectF.top
                    iconRect.set(
                        (centerX - iconRadius).toInt(),
                        (centerY - iconRadius).toInt(),
                        (centerX + iconRadius).toInt(),
                        (centerY + iconRadius).toInt()
                    )
                }
                this.bounds = iconRect
                this.draw(canvas)
            }
        }
    }

    private fun calculateSize() {
        if (width > 0 && height > 0) {
            val scaleView = width.toFloat() / height
            // A negative ratio is drawn as 0.6.
            val scale = if (proportion.proportion < 0) {
                0.6f
            } else {
                proportion.proportion
            }
            // The outline keeps a padding of 20 on the limiting side and is centered along the
            // other side. At ratio 1, a 200 by 100 view gives 70,20 to 130,80, and a 100 by 200
            // view gives 20,70 to 80,130.
            if (scaleView > scale) {   //宽>高
                val offset = (width - (height - padding * 2) * scale) / 2
                rectF.set(offset, padding, width - offset, height - padding)
            } else {   //高>宽
                val offset = (height - (width - padding * 2) / scale) / 2
                rectF.set(padding, offset, width - padding, height - offset)
            }
        }
    }
}
