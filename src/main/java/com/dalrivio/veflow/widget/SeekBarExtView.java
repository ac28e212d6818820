/*
 * Extends the platform SeekBar with the current progress number drawn above the track at the
 * thumb's position. The constructor sets up the text paint once. onDraw lets the SeekBar draw
 * itself and then writes the number on top, until setHidePrompt turns it off for good.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

/**
 * SeekBar that shows its progress above the thumb; setHidePrompt turns that prompt off.
 */
public class SeekBarExtView extends SeekBar {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowPrompt = true;

    public SeekBarExtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_text));
        mTextPaint.setTextSize(CoreUtils.dpToPixel(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHidePrompt() {
        mShowPrompt = false;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero would divide by zero below, so no number is drawn then.
        if (mShowPrompt && getMax() > 0) {
            float track = getWidth() - getPaddingLeft() - getPaddingRight();
            // Track is a float, so the share is not cut to an integer. For example, width 300,
            // padding 20 on each side and progress 50 of 100 give x = 20 + 260 * 50 / 100 = 150.
            float x = getPaddingLeft() + track * getProgress() / getMax();
            // The baseline sits one text size below the top, so the label fits along the top edge.
            canvas.drawText(String.valueOf(getProgress()), x, mTextPaint.getTextSize(), mTextPaint);
        }
    }
}
