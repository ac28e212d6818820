package com.dalrivio.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dalrivio.common.utils.CommonUtils

/**
 * A rounded frame drawn around its bounds while the view is selected.
 */
class OutsideFrameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private var round = 0f

    /**
     * [width] of the line and [round] of the corners, in dp.
     */
    fun setBorder(width: Int, round: Int) {
        paint.strokeWidth = CommonUtils.dip2px(width.toFloat()).toFloat()
        this.round = CommonUtils.dip2px(round.toFloat()).toFloat()
        invalidate()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (isSelected) {
            val half = paint.strokeWidth / 2
            canvas.drawRoundRect(half, half, width - half, height - half, round, round, paint)
        }
    }
}
