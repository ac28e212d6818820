/*
 * Draws everything in onDraw and keeps animating by asking for a redraw every frame while the view
 * is visible.
 */
package com.dalrivio.common.widget.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * The downloading mark over a list item: a dimmed rounded cover with a turning arc.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x80000000.toInt() }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()
    private var round = 0f

    /** Corner radius of the cover, in pixels. */
    fun setRound(round: Int) {
        this.round = round.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One RectF serves both the cover and the arc, so drawing allocates nothing.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, round, round, coverPaint)
        // The arc's box is a third of the shorter side and its stroke an eighth of that; e.g. 120
        // by 90 px gives 30 and 3.75.
        val size = minOf(width, height) / 3f
        arcPaint.strokeWidth = size / 8f
        rect.set(width / 2f - size / 2, height / 2f - size / 2, width / 2f + size / 2, height / 2f + size / 2)
        // One full turn per second: 250 ms into a second starts the arc at 90 degrees.
        val start = (SystemClock.uptimeMillis() % 1000L) * 360f / 1000L
        canvas.drawArc(rect, start, 270f, false, arcPaint)
        // Once the view isn't VISIBLE, no further frame is requested, so the loop stops.
        if (visibility == VISIBLE) postInvalidateOnAnimation()
    }
}
