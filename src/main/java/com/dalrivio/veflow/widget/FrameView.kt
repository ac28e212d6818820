/*
 * Draws a rounded outline in mFrameColor around its own bounds, but only while the view is
 * selected, so toggling View.setSelected shows or hides it.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R

/**
 * @des  选中时显示的圆角边框
 */
class FrameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val mPaint: Paint = Paint()
    private val mRectF = RectF()

    /**
     * 边框颜色
     */
    var mFrameColor = Color.parseColor("#ffdc4d")
    /**
     * 边框宽度
     */
    var mFrameWidth = 6f
    /**
     * 边框圆角
     */
    var mFrameRound = CommonUtils.dip2px(4f).toFloat()

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE

        // This replaces the parsed default above, so the color in use starts as R.color.flow_main.
        mFrameColor = ContextCompat.getColor(context, R.color.flow_main)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.color = mFrameColor
        mPaint.strokeWidth = mFrameWidth
        if (isSelected) {
            // The rect is set only while empty, on the first selected draw. It is inset by half
            // the stroke so the line stays inside the view: with width 6 on a 100 by 50 view it
            // runs from 3,3 to 97,47.
            if (mRectF.isEmpty) {
                val offset = mFrameWidth / 2
                mRectF.set(offset, offset, width - offset, height - offset)
            }
            canvas.drawRoundRect(mRectF, mFrameRound, mFrameRound, mPaint)
        }
    }
}
