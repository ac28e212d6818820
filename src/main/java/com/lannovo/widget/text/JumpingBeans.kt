/*
 * Gives each character in the chosen range a Bean span, a MetricAffectingSpan with its own looping
 * animator. On each frame the animator works out a baseline shift and invalidates the text view,
 * which redraws with that shift. The Builder sets the range, wave mode and timing, puts the spans
 * on a copy of the text, sets that copy on the view and starts every animator. stopJumping cancels
 * the animators and takes the spans off again.
 */
package com.lannovo.widget.text

import android.animation.ValueAnimator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.animation.LinearInterpolator
import android.widget.TextView
import kotlin.math.sin

/**
 * Makes a range of a text view's characters jump in turn (a wave) or together, looping until
 * stopJumping().
 */
class JumpingBeans private constructor(private val textView: TextView, private val beans: List<Bean>) {

    fun stopJumping() {
        // Animators are cancelled first, so no update shifts or redraws the text after the spans
        // are gone.
        beans.forEach { it.animator.cancel() }
        val text = textView.text
        if (text is Spanned) {
            // Spans are removed from a fresh copy; only this object's beans are taken off, and
            // other spans stay.
            val plain = SpannableStringBuilder(text)
            beans.forEach { plain.removeSpan(it) }
            textView.text = plain
        }
    }

    class Builder internal constructor(private val textView: TextView) {
        private var start = 0
        /**
         * The default range is the whole current text.
         */
        private var end = textView.text.length
        private var wave = true
        private var dutyCycle = 0.65f
        private var loopDuration = 1300

        fun makeTextJump(start: Int, end: Int) = apply {
            this.start = start
            this.end = end
        }

        fun setIsWave(wave: Boolean) = apply { this.wave = wave }

        /** The part of each loop, 0..1, that the jumps take; the rest is still. */
        fun setAnimatedDutyCycle(dutyCycle: Float) = apply { this.dutyCycle = dutyCycle }

        fun setLoopDuration(loopDuration: Int) = apply { this.loopDuration = loopDuration }

        /** Puts the spans on the text and starts the jumps. */
        fun build(): JumpingBeans {
            val text = SpannableStringBuilder(textView.text)
            // At least 1, so an empty range can't divide by zero.
            val count = (end - start).coerceAtLeast(1)
            // Each character's jump time in ms. With 1300 ms, a duty cycle of 0.65 and 4
            // characters in wave mode, each gets 211.25 ms; outside wave mode, all jump together
            // for 845 ms.
            val jump = loopDuration * dutyCycle / (if (wave) count else 1)
            val beans = (start until end).map { index ->
                val delay = if (wave) (index - start) * jump / loopDuration else 0f
                // The length is also a loop fraction: 211.25/1300 = 0.1625.
                Bean(textView, loopDuration, delay, jump / loopDuration).also {
                    text.setSpan(it, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            textView.text = text
            beans.forEach { it.animator.start() }
            return JumpingBeans(textView, beans)
        }
    }

    /** One character's jump: up and down within [length] of each loop, starting at [delay]. */
    internal class Bean(textView: TextView, loopDuration: Int, private val delay: Float, private val length: Float) :
        MetricAffectingSpan() {
        private var shift = 0
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = loopDuration.toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // phase runs from 0 to 1 across this bean's window; outside it, the character
                // rests on its baseline.
                val phase = ((it.animatedValue as Float) - delay) / length
                // A negative shift lifts the character. The peak, at phase 0.5, is a third of the
                // text size, so 36 px text rises 12 px.
                shift = if (phase in 0f..1f) (-sin(phase * Math.PI) * textView.textSize / 3).toInt() else 0
                textView.invalidate()
            }
        }

        /**
         * The shift is applied in both measure and draw, so layout and drawing agree on the
         * shifted baseline.
         */
        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.baselineShift += shift
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.baselineShift += shift
        }
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = Builder(textView)
    }
}
