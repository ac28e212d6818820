/*
 * Replaces the SeekBar drawing with a rounded track, a filled segment running from a configurable
 * default value to the current progress, and a thumb drawable centred on the progress point.
 * onDraw does not call the superclass, so only these three parts appear, while progress and max
 * still come from SeekBar. The thumb's intrinsic size, read once in init, sets the side padding
 * that keeps the thumb inside the view.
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

import com.dalrivio.veflow.R;

public class SeekBarToningView extends SeekBar {
    /**
     * In raw pixels; the track is 2 * RADIUS tall and its corners use the same radius.
     */
    private static final int RADIUS = 4;
    /**
     * Progress value where the fill starts; 0 fills from the track's left end.
     */
    private int defaultValue = 0;
    private Paint mBgPaint; //pg的画笔
    private Paint mProgressPaint;
    private final RectF mBgRect = new RectF(); //pg底部大背景
    private final RectF mProgressRect = new RectF(); //pg 默认的底部背景
    private final Rect mThumbRect = new Rect();
    private Drawable mThumb; // 缩点图标
    private int mThumbW;
    private int mThumbH;
    private int mProgressDrawableMargin;//为了防止滑块溢出，Progress与滑块的间隔

    public SeekBarToningView(Context context) {
        this(context, null);
    }

    public SeekBarToningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarToningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_background));
        mThumb = ContextCompat.getDrawable(context, R.drawable.flow_ic_bar_thumb_2);
        if (null != mThumb) {
            mThumbW = mThumb.getIntrinsicWidth();
            mThumbH = mThumb.getIntrinsicHeight();
        }
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.flow_main));
        // The track inset totals 1.05 thumb widths, half on each side.
        mProgressDrawableMargin= (int) (mThumbW*1.05);
    }


    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int i = getProgress();
        int w = getWidth();

        int paddings = mProgressDrawableMargin / 2;
        // Maps progress linearly into the padded width with integer math: width 300 and thumb 40
        // give margin 42 and padding 21, and progress 50 of 100 lands at 21 + 258 * 50 / 100 =
        // 150.
        int x = paddings + ((w - mProgressDrawableMargin) * i / getMax());

        int y = getHeight() / 2 - RADIUS;

        mBgRect.set(paddings, y, w - paddings, (y + RADIUS * 2));
        canvas.drawRoundRect(mBgRect, RADIUS, RADIUS, mBgPaint);


        // defaultValue is mapped the same way, so the fill spans between the default and current
        // positions.
        int defaultX = paddings + ((w - mProgressDrawableMargin) * defaultValue / getMax());
        mProgressRect.set(defaultX, mBgRect.top, x, mBgRect.bottom);
        canvas.drawRoundRect(mProgressRect, RADIUS, RADIUS, mProgressPaint);

        int and = (int) mBgRect.centerY();
        mThumbRect.set(x - mThumbW / 2, and - mThumbH / 2, x + mThumbW / 2, and + mThumbH / 2);
        mThumb.setBounds(mThumbRect);
        mThumb.draw(canvas);
    }


}
