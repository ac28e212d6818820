/*
 * Forwards touch gestures to the current MaskRender and redraws it. A down event stores the finger
 * and tells the listener. Moves with one finger hand the pixel step to onMove, and moves with two
 * fingers hand the change of span and angle to onScale. Each move also reports the key frame. The
 * last point, span and angle are kept between events, so each move is measured from the previous
 * one.
 */
package com.dalrivio.veflow.widget.mask

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alvaza.models.MaskObject
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Overlay over the preview that shows the current mask shape and hands finger moves to it: one
 * finger moves it, two fingers scale and turn it. Every change is reported with the key frame.
 */
class MaskView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    interface OnMaskListener {
        fun onDown()
        fun onChange(frame: MaskObject.KeyFrame?)
    }

    private var mListener: OnMaskListener? = null
    private var mRender: MaskRender? = null
    private var mLastX = 0f
    private var mLastY = 0f
    private var mLastSpan = 0f
    private var mLastAngle = 0f

    /** the shown shape's key frame, null without a shape */
    val keyFrame: MaskObject.KeyFrame?
        get() = mRender?.keyframe

    fun setListener(listener: OnMaskListener) {
        mListener = listener
    }

    fun setMaskRender(render: MaskRender) {
        mRender = render
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mRender?.draw(canvas)
    }

    private fun span(e: MotionEvent) = hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0))

    /**
     * This is the angle of the line from the first finger to the second, in degrees. Fingers at
     * (0, 0) and (100, 100) give 45.
     */
    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a shape the touch is declined, so it can reach views below.
        val render = mRender ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = event.x
                mLastY = event.y
                mListener?.onDown()
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                mLastSpan = span(event)
                mLastAngle = angle(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val span = span(event)
                    val angle = angle(event)
                    // Scale is the ratio of spans, so fingers going from 200 to 220 px apart scale
                    // by 1.1. A stored span of 0 skips the step and only sets a new starting span
                    // and angle.
                    if (mLastSpan > 0) render.onScale(span / mLastSpan, angle - mLastAngle)
                    mLastSpan = span
                    mLastAngle = angle
                } else {
                    render.onMove(mLastX, mLastY, event.x - mLastX, event.y - mLastY)
                    mLastX = event.x
                    mLastY = event.y
                }
                mListener?.onChange(render.keyframe)
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Tracking continues from the finger that stays, so the next one-finger move does
                // not jump. The span reset makes a later two-finger move start afresh.
                val left = if (event.actionIndex == 0) 1 else 0
                mLastX = event.getX(left)
                mLastY = event.getY(left)
                mLastSpan = 0f
            }
        }
        return true
    }
}
