/*
 * Extends SeekBar but paints its own view: a thin rounded track, a fill between a fixed anchor
 * fraction and the current progress, and a thumb drawable at the progress. SeekBar still owns
 * progress, max and touch handling. onDraw only reads getProgress and getMax, and the view's
 * height is measured from the thumb's intrinsic height.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

/**
 * 双向控制bar
 */

public class SeekBarExt2View extends SeekBar {
    private final RectF mProgressRectF = new RectF();
    private final RectF mBgRect = new RectF();
    private final Rect mPointRect = new Rect();
    private int mProMargin;
    private int mProColor;
    private int mTextColor;
    private int mBgColor;

    /**
     * Anchor of the fill as a fraction of the track, expected in 0..1; it is zero by default, so
     * the fill starts at the left end.
     */
    private float mLeftValue;

    private Paint mProPaint;
    private Paint mTextPaint;
    private Paint mBgPaint;

    private Drawable mPoint;

    private int mPointW;
    private int mPointH;

    public SeekBarExt2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPoint = ContextCompat.getDrawable(context, R.drawable.flow_ic_bar_thumb_2);
        if (mPoint != null) {
            mPointW = mPoint.getIntrinsicWidth();
            mPointH = mPoint.getIntrinsicHeight();
        }

        mProMargin = CoreUtils.dpToPixel(40);
        mProColor = ContextCompat.getColor(context, R.color.flow_main);
        mTextColor = ContextCompat.getColor(context, R.color.flow_main);
        mBgColor = ContextCompat.getColor(context, R.color.flow_icon);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(14));

        mProPaint = new Paint();
        mProPaint.setAntiAlias(true);
        mProPaint.setStyle(Paint.Style.FILL);
        mProPaint.setColor(mProColor);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);
    }

    /**
     * Width comes from the spec size whatever its mode, and height is the thumb height, so the
     * track and thumb are centred at mPointH / 2.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mPointH);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        mBgPaint.setColor(mBgColor);
        mProPaint.setColor(mProColor);
        mTextPaint.setColor(mTextColor);

        mBgRect.set(mProMargin / 2f, mPointH / 2f - 2.5f, getWidth() - mProMargin / 2f, mPointH / 2f + 2.5f);
        canvas.drawRoundRect(mBgRect, 5, 5, mBgPaint);

        // Progress as a fraction; for example, 70 of max 100 gives 0.7.
        float value = getProgress() * 1.0f / getMax();

        int lx = (int) (mBgRect.width() * mLeftValue + mBgRect.left);
        int px = (int) (mBgRect.width() * value + mBgRect.left);

        // The fill always spans anchor to thumb, whichever side the thumb is on: with anchor 0.5
        // and value 0.7 it covers 50%..70% of the track, and with value 0.3 it covers 30%..50%.
        if (value > mLeftValue) {
            mProgressRectF.set(lx, mBgRect.top, px, mBgRect.bottom);
        } else {
            mProgressRectF.set(px, mBgRect.top, lx, mBgRect.bottom);
        }
        canvas.drawRoundRect(mProgressRectF, 5, 5, mProPaint);

        int tx = (int) mProgressRectF.centerY();
        mPointRect.set(px - mPointW / 2, tx - mPointH / 2, px + mPointW / 2, tx + mPointH / 2);
        mPoint.setBounds(mPointRect);
        mPoint.draw(canvas);
    }

    /**
     * Only stores the anchor; it takes effect at the next redraw, as do the color setters below.
     */
    public void setLeftValue(float value) {
        mLeftValue = value;
    }

    public void setProColor(int color) {
        mProColor = color;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }
}
