/*
 * Draws up to two guide lines through the view's centre, each switched on or off by its own
 * setter. The setters store a flag and ask for a redraw, and onDraw reads both flags to draw the
 * matching lines with one shared paint.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Guide lines over the preview while a sticker or caption is dragged: DragHelper shows the line
 * through the preview's centre that the item snaps to.
 */
class DragBorderLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * The stroke is 2 dp turned into pixels, so a screen of density 3 gets a 6 px line.
     */
    private val mPaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#ffdc4d")
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var mHor = false
    private var mVer = false

    /**
     * The guide of horizontal centring: the vertical line through the centre.
     */
    fun drawHorLine(show: Boolean) {
        // The view redraws only when the flag really changes, so calling this on every drag step
        // costs nothing while the guide stays the same.
        if (mHor != show) {
            mHor = show
            invalidate()
        }
    }

    /**
     * The guide of vertical centring: the horizontal line through the centre.
     */
    fun drawVerLine(show: Boolean) {
        if (mVer != show) {
            mVer = show
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mHor) canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), mPaint)
        if (mVer) canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, mPaint)
    }
}
