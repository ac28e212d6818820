/*
 * Draws a track with evenly spaced ticks, a label above each tick, a filled part up to the thumb
 * and the thumb itself, all from one progress value between 0 and 1. Touches set progress from the
 * finger's x. Only a release or cancel snaps progress and notifies the listener. setData places
 * the thumb on a tick, and the spacing, size and text setters change only the drawing.
 */
package com.dalrivio.veflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dalrivio.veflow.R
import kotlin.math.roundToInt

/**
 * Slider over a row of labelled ticks: progress runs 0..1 over the track, index is the nearest
 * tick. On release the thumb snaps to that tick unless setCorrect(false).
 */
class SeekBarListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    fun interface OnSeekListener {
        fun onChange(index: Int, progress: Float)
    }

    private val mData = arrayListOf<String>()
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_ruler_background)
        strokeWidth = 4f
    }
    private val mProPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_main)
        strokeWidth = 4f
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.flow_ruler_text)
        textAlign = Paint.Align.CENTER
        textSize = 24f
    }
    private var mListener: OnSeekListener? = null
    private var mSeparation = 10
    private var mLineHeight = 20
    private var mShowProgress = true
    private var mCorrect = true

    /** 0..1 along the track */
    var progress = 0f
        private set

    /** the tick nearest to progress */
    val index: Int
        get() = if (mData.size < 2) 0 else (progress * (mData.size - 1)).roundToInt()

    /**
     * The index is clamped to the list, so 7 with three labels becomes 2. Three labels and index 1
     * give progress 1 / 2 = 0.5. A list of one label or none pins progress to 0, and index then
     * reads 0 too.
     */
    fun setData(list: List<String>, index: Int) {
        mData.clear()
        mData.addAll(list)
        progress = if (mData.size < 2) 0f else index.coerceIn(0, mData.size - 1) * 1f / (mData.size - 1)
        invalidate()
    }

    fun setHideProgress() {
        mShowProgress = false
        invalidate()
    }

    fun setSeparation(separation: Int) {
        mSeparation = separation
        invalidate()
    }

    fun setLineHeight(height: Int) {
        mLineHeight = height
        invalidate()
    }

    fun setTextSize(size: Int) {
        mTextPaint.textSize = size.toFloat()
        invalidate()
    }

    fun setCorrect(correct: Boolean) {
        // This setter does not redraw. The flag is read on the next release.
        mCorrect = correct
    }

    fun setListener(listener: OnSeekListener) {
        mListener = listener
    }

    /**
     * The track is inset by two text sizes on each side, so the first and last labels, centred on
     * their ticks, stay inside the view.
     */
    private fun trackLeft() = paddingLeft + mTextPaint.textSize * 2

    /**
     * The width is kept at least 1 px, so the division in onTouchEvent never divides by zero on a
     * narrow or unmeasured view.
     */
    private fun trackWidth() = (width - paddingRight - mTextPaint.textSize * 2 - trackLeft()).coerceAtLeast(1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = trackLeft()
        // Labels sit on a baseline one text size from the top. The separation gap follows, then
        // the tick row, whose middle carries the track.
        val lineY = mTextPaint.textSize + mSeparation + mLineHeight / 2f
        val x = left + trackWidth() * progress
        canvas.drawLine(left, lineY, left + trackWidth(), lineY, mLinePaint)
        if (mShowProgress) {
            canvas.drawLine(left, lineY, x, lineY, mProPaint)
        }
        mData.forEachIndexed { i, text ->
            val tx = if (mData.size < 2) left else left + trackWidth() * i / (mData.size - 1)
            canvas.drawLine(tx, lineY - mLineHeight / 2f, tx, lineY + mLineHeight / 2f, mLinePaint)
            // The shared text paint changes colour for each label. The tick nearest progress is
            // drawn in the main colour and the rest in the ruler colour.
            mTextPaint.color = ContextCompat.getColor(context, if (i == index) R.color.flow_main else R.color.flow_ruler_text)
            canvas.drawText(text, tx, mTextPaint.textSize, mTextPaint)
        }
        canvas.drawCircle(x, lineY, mLineHeight / 2f, mProPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        // Every event, down and move included, moves the thumb to the finger. An x left of the
        // track gives 0 and an x right of it gives 1.
        progress = ((event.x - trackLeft()) / trackWidth()).coerceIn(0f, 1f)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Snapping uses the rounded index. With five labels, a release at 0.6 gives 0.6 * 4 =
            // 2.4, which rounds to tick 2, so progress becomes 2 / 4 = 0.5 before the listener
            // sees it.
            if (mCorrect && mData.size > 1) progress = index * 1f / (mData.size - 1)
            mListener?.onChange(index, progress)
        }
        invalidate()
        // Returning true keeps the move and up events coming after the down.
        return true
    }
}
