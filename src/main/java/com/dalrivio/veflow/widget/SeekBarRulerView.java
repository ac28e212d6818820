/*
 * Draws a horizontal speed ruler: a thin track with short and long ticks, a label above each long
 * tick, and a round thumb the user drags. Touches go through a GestureDetector listener and
 * onTouchEvent, which move mPositionX, clamp it and turn it into mProgress (0 to mMax) in
 * resetRect. calculateSpeed then maps that progress piecewise-linearly onto mValueList for the
 * OnSeekListener callbacks and getValue. setValue runs the inverse mapping, calculateProgress, and
 * relies on onLayout to build mBackRect and the tick rectangles before a thumb position can be
 * computed.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SeekBarRulerView extends View {

    /**
     * Number of tick intervals between two neighbouring entries of mValueList; every
     * SCALE_COUNT-th tick is a long one under a label.
     */
    private final int SCALE_COUNT = 5;
    private final ArrayList<RectF> mRectFList = new ArrayList<>();
    private final RectF mBackRect = new RectF();
    private final RectF mLRect = new RectF();
    private final Paint mPaint = new Paint();
    private final Paint mThumbPaint = new Paint();
    private final Paint mTextPaint = new TextPaint();
    /**
     * Speed values at the long ticks, walked in list order by calculateProgress and
     * calculateSpeed; each neighbouring pair spans an equal share of mMax.
     */
    private final ArrayList<Float> mValueList = new ArrayList<>();
    private final int SCALE_WIDTH = CoreUtils.dpToPixel(1.5f);
    private final int SCALE_SHORT_HEIGHT = CoreUtils.dpToPixel(7);
    private final int SCALE_LONG_HEIGHT = CoreUtils.dpToPixel(14);
    private final int THUMB_RADIUS = CoreUtils.dpToPixel(8);
    private final GestureDetector mGesDetector;
    private final PaintFlagsDrawFilter mDrawFilter;
    private int mMax = 100;
    private float mProgress;
    /**
     * Set on finger down and cleared when a seek ends, so onTouchEvent reports the end only if
     * nothing else already did.
     */
    private boolean mIsForced = false;
    /**
     * Thumb centre in view pixels; -1 means not placed yet, which onLayout replaces with the view
     * centre.
     */
    private float mPositionX = -1;
    /**
     * True when setValue ran before the track was laid out, so onLayout places the thumb.
     */
    private boolean mValuePending = false;
    private final Rect mTextRect = new Rect();
    private OnSeekListener mListener;

    private class PressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Starts a seek by moving the thumb to the touch point and reporting the speed under
            // it.
            mIsForced = true;
            mPositionX = e.getX();
            resetRect();
            invalidate();
            if (mListener != null) {
                mListener.onSeekStart(calculateSpeed(mProgress));

            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends the seek at the last scrolled position; the velocity is not used.
            onActionUp();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mPositionX = e.getX();
            onActionUp();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mPositionX = e2.getX();
            resetRect();
            if (mListener != null) {
                mListener.onSeek(calculateSpeed(mProgress));
            }
            return true;
        }
    }

    public SeekBarRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_background));
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_text));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.flow_ruler_text));
        mTextPaint.setTextSize(CoreUtils.dpToPixel(14));
        mGesDetector = new GestureDetector(context, new PressGestureListener());
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
        mValueList.add(1 / 4f);
        mValueList.add(1 / 2f);
        mValueList.add(1f);
        mValueList.add(2f);
        mValueList.add(4f);
    }

    public SeekBarRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarRulerView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBackRect.set(THUMB_RADIUS, (getHeight() - SCALE_WIDTH) / 2f,
                getWidth() - THUMB_RADIUS, (getHeight() + SCALE_WIDTH) / 2f);
        mRectFList.clear();
        // The default five values give (5 - 1) * 5 + 1 = 21 ticks, with the long ones at indices
        // 0, 5, 10, 15 and 20.
        int size = (mValueList.size() - 1) * SCALE_COUNT + 1;
        // Spacing subtracts the tick width so the last tick ends at width - THUMB_RADIUS, the same
        // as the track's right edge.
        float diff = (getWidth() - SCALE_WIDTH - THUMB_RADIUS * 2f) / (size - 1);
        float startX = THUMB_RADIUS;
        for (int i = 0; i < size; i++) {
            float top2, bottom2;
            if (i % SCALE_COUNT == 0) {
                top2 = (getHeight() - SCALE_LONG_HEIGHT) / 2f;
                bottom2 = top2 + SCALE_LONG_HEIGHT;
            } else {
                top2 = (getHeight() - SCALE_SHORT_HEIGHT) / 2f;
                bottom2 = top2 + SCALE_SHORT_HEIGHT;
            }
            mRectFList.add(new RectF(startX, top2, startX + SCALE_WIDTH, bottom2));
            startX += diff;
        }
        float y = (getHeight() - SCALE_LONG_HEIGHT) / 2f + SCALE_SHORT_HEIGHT;
        mLRect.set(mBackRect.left, y, mBackRect.right, y);

        // Only now is mBackRect valid, so a value set earlier is converted to a thumb position
        // here.
        if (mValuePending) {
            mValuePending = false;
            mPositionX = mBackRect.left + (mBackRect.width() * mProgress / mMax);
        } else if (mPositionX == -1) {
            mPositionX = getWidth() / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        canvas.drawRect(mBackRect, mPaint);
        for (RectF rectF : mRectFList) {
            canvas.drawRect(rectF, mPaint);
        }
        int size = mValueList.size();
        for (int i = 0; i < size; i++) {
            // The label text is chosen by index only, not read from mValueList.
            String value = "1/4";
            if (i == 0) {
                value = "1/4";
            } else if (i == 1) {
                value = "1/2";
            } else if (i == 2) {
                value = "1x";
            } else if (i == 3) {
                value = "2x";
            } else if (i == 4) {
                value = "4x";
            }
            mTextPaint.getTextBounds(value, 0, value.length(), mTextRect);
            // Centres each label over its long tick, using the text bounds' centerX as half the
            // width, and keeps it from starting left of the view; the last label is pulled back if
            // it would pass the right edge.
            float x = Math.max(mRectFList.get(i * SCALE_COUNT).centerX() - mTextRect.centerX(), 0);
            if (i == size - 1 && x + mTextRect.centerX() > getWidth()) {
                x = getWidth() - mTextRect.centerX();
            }
            // The baseline sits 25dp above the track centre, offset by the text bounds so the
            // glyphs are centred on that height.
            canvas.drawText(value, x, mBackRect.centerY() - CoreUtils.dpToPixel(25) -
                    mTextRect.centerY(), mTextPaint);
        }
        canvas.drawCircle(mPositionX, mBackRect.centerY(), THUMB_RADIUS, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a tap or fling that already ended the seek clears mIsForced
        // and the ACTION_UP branch below does not send a second onSeekEnd.
        mGesDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mIsForced) {
            mPositionX = event.getX();
            onActionUp();
        }
        invalidate();
        return true;
    }

    private void onActionUp() {
        resetRect();
        mIsForced = false;
        if (mListener != null) {
            mListener.onSeekEnd(calculateSpeed(mProgress));
        }
    }

    private void resetRect() {
        // Clamps the thumb to the track ends, then converts it linearly: with a track from 8 to
        // 208 and x = 58, progress is 100 * 50 / 200 = 25.
        mPositionX = Math.max((Math.min(mPositionX, getWidth() - THUMB_RADIUS)), THUMB_RADIUS);
        mProgress = mMax * (mPositionX - mBackRect.left) / (mBackRect.width());
    }

    private float calculateProgress(float speed) {
        // Inverse of calculateSpeed: finds the first entry not below speed and interpolates inside
        // that segment. With the default list and mMax 100, step is 25 and speed 2 gives (2 - 1) /
        // (2 - 1) * 25 + 2 * 25 = 75. A speed above the last entry matches no segment and returns
        // 0.
        float step = mMax * 1f / (mValueList.size() - 1);
        int size = mValueList.size();
        Float value = mValueList.get(0);
        float progress = 0;
        for (int i = 1; i < size; i++) {
            Float next = mValueList.get(i);
            if (speed <= next) {
                progress = (speed - value) / (next - value) * step + (i - 1) * step;
                break;
            } else {
                value = next;
            }
        }
        return progress;
    }

    private float calculateSpeed(float progress) {
        float step = mMax * 1f / (mValueList.size() - 1);
        float result = 1f;
        int size = mValueList.size();
        for (int i = 1; i < size; i++) {
            // Picks the segment holding progress and interpolates between its two entries:
            // progress 37.5 lies in the third segment, giving 12.5 / 25 * (1 - 0.5) + 0.5 = 0.75.
            if (progress <= i * step) {
                result = (progress - (i - 1) * step) / step * (mValueList.get(i) - mValueList.get(i
                        - 1)) + mValueList.get(i - 1);
                break;
            }
        }
        // Clamps to the list's first and last entries, then rounds half up to one decimal, so 0.75
        // is reported as 0.8.
        result = Math.max(mValueList.get(0), result);
        result = Math.min(result, mValueList.get(mValueList.size() - 1));
        BigDecimal bigDecimal = new BigDecimal(result);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    public void setValueList(ArrayList<Float> list) {
        // Lists with fewer than two entries are ignored because the step size divides by size - 1;
        // the layout is requested so the ticks are rebuilt.
        if (list != null && list.size() > 1) {
            mValueList.clear();
            mValueList.addAll(list);
            requestLayout();
        }
    }

    public void setMax(int max) {
        // Only changes the scale for later conversions; the current mProgress and thumb position
        // are not recomputed.
        mMax = max;
    }

    public void setValue(float value) {
        mProgress = calculateProgress(value);
        // Before the first layout mBackRect is empty and the position computed below has no
        // meaning, so onLayout is told to redo it.
        mValuePending = mBackRect.isEmpty();
        mPositionX = mBackRect.left + (mBackRect.width() * mProgress / mMax);
        invalidate();
    }

    public float getValue() {
        return calculateSpeed(mProgress);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeek(float value);

        void onSeekEnd(float value);
    }
}
