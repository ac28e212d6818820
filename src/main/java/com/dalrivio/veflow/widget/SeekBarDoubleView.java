/*
 * Draws a two-sided range bar: a background track with one fill growing from its left end and one
 * from its right end, each ending at a draggable thumb bitmap. Both positions are stored as
 * fractions of the track. The left fraction is measured from the left end and the right one from
 * the right end. Setters, drawing and dragging keep each fraction in 0..1 and their sum at most 1,
 * so the thumbs cannot cross. onDraw lays out the thumb rectangles that onTouchEvent then
 * hit-tests, and touch is handled only while a listener is set, which receives down, per-thumb
 * values in the min/max range, and up.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.dalrivio.veflow.R;

import java.util.Locale;

/**
 * 双向控制bar
 */

public class SeekBarDoubleView extends View {

    private Context mContent;
    private final RectF mProgressRectF = new RectF();
    private final RectF mBgRect = new RectF();
    private final RectF mPointLeftRectF = new RectF();
    private final RectF mPointRightRectF = new RectF();
    private final RectF mPromptRectF = new RectF();
    /**
     * 左右拖动点dialog
     */
    private boolean mIsLeftShow = false;
    /**
     * Set for the thumb being dragged and cleared on up or cancel; a thumb's value bubble is drawn
     * only while its flag and mIsShowPrompt are both true.
     */
    private boolean mIsRightShow = false;
    private boolean mIsShowPrompt = true;

    private int mProMargin;
    private int mBgColor;
    private int mLeftProColor;
    private int mRightProColor;
    private int mTextColor;

    /**
     * Fractions of the track in 0..1: left is counted from the left end and right from the right
     * end, so a sum above 1 would mean the thumbs had crossed.
     */
    private float mLeftProgress = 0;
    private float mRightProgress = 0;
    /**
     * When false the side is neither drawn nor grabbable; turning it off through
     * setIsDrawLeft/Right also zeroes its fraction, while setting a progress turns it back on.
     */
    private boolean mIsDrawLeft = true;
    private boolean mIsDrawRight = true;

    private Paint mProPaint;
    private Paint mTextPaint;
    private Paint mBgPaint;

    private Bitmap mPointLeftBitmap;
    private Bitmap mPointRightBitmap;
    private Bitmap mPromptBitmap;
    /**
     * Pixels trimmed from the end of the left fill so it stops short of the thumb; it is set only
     * through setPoint, so it is zero otherwise.
     */
    private int mPadding;

    private int mDWidth;
    private int mDHeight;

    /**
     * Taken from the left thumb bitmap only and used to size both thumb rectangles.
     */
    private int mPointW;
    private int mPointH;

    /**
     * Track thickness in raw pixels, not dp; half of it is the corner radius.
     */
    private final static int PROGRESS_HEIGHT = 10;

    private float mMinValue = 0;
    private float mMaxValue = 100;

    public SeekBarDoubleView(Context context) {
        this(context, null);
    }

    public SeekBarDoubleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarDoubleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContent = context;
        // Decodes the default bubble and thumb bitmaps and caches their sizes, which onDraw and
        // drawProgress use for layout until setDrawable or setPoint replaces them.
        mPromptBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_bar_pop);
        mPointLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_bar_thumb_2);
        mPointRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_bar_thumb_2);
        mDWidth = mPromptBitmap.getWidth();
        mDHeight = mPromptBitmap.getHeight();

        mPointW = mPointLeftBitmap.getWidth();
        mPointH = mPointLeftBitmap.getHeight();

        mProMargin = CoreUtils.dpToPixel(30);
        mLeftProColor = ContextCompat.getColor(context, R.color.flow_main);
        mRightProColor = ContextCompat.getColor(context, R.color.red);
        mTextColor = Color.WHITE;
        mBgColor = ContextCompat.getColor(context, R.color.flow_icon);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(14));

        mProPaint = new Paint();
        mProPaint.setAntiAlias(true);
        mProPaint.setStyle(Paint.Style.FILL);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);
    }

    public void setDrawable(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            mPromptBitmap = bitmap;
            mDWidth = mPromptBitmap.getWidth();
            mDHeight = mPromptBitmap.getHeight();
            invalidate();
        }
    }

    /**
     * Replaces both thumb bitmaps only when both are non-null and not recycled; the size is read
     * from the left one, so a right bitmap of another size is stretched into the same rectangle.
     */
    public void setPoint(Bitmap drawable, Bitmap rightDrawable, int padding) {
        if (drawable != null && !drawable.isRecycled() && rightDrawable != null && !rightDrawable.isRecycled()) {
            mPointLeftBitmap = drawable;
            mPointRightBitmap = rightDrawable;

            mPointW = mPointLeftBitmap.getWidth();
            mPointH = mPointLeftBitmap.getHeight();
            mPadding = padding;
            invalidate();
        }
    }

    public void setIsShowPrompt(boolean isShow) {
        mIsShowPrompt = isShow;
        invalidate();
    }

    /**
     * Maps value from [min, max] to a fraction, floors it at 0, then caps it so it cannot pass the
     * right thumb. With range 0..100, value 30 gives 0.3; if the right fraction is 0.8 the sum 1.1
     * exceeds 1, so left becomes 0.2.
     */
    public void setLeftProgress(float value) {
        mLeftProgress = (value - mMinValue) / (mMaxValue - mMinValue);
        if (mLeftProgress < 0) {
            mLeftProgress = 0;
        }

        if (mLeftProgress + mRightProgress > 1) {
            mLeftProgress = 1 - mRightProgress;
        }

        mIsDrawLeft = true;
        invalidate();
    }

    /**
     * Same mapping as the left side, but the fraction is the distance from the right end and is
     * capped against the left fraction.
     */
    public void setRightProgress(float value) {
        mRightProgress = (value - mMinValue) / (mMaxValue - mMinValue);
        if (mRightProgress < 0) {
            mRightProgress = 0;
        }

        if (mRightProgress + mLeftProgress > 1) {
            mRightProgress = 1 - mLeftProgress;
        }

        mIsDrawRight = true;
        invalidate();
    }

    public float getLeftProgress() {
        return mMinValue + (mMaxValue - mMinValue) * mLeftProgress;
    }

    public float getRightProgress() {
        return mMinValue + (mMaxValue - mMinValue) * mRightProgress;
    }

    /**
     * Hiding a side resets its fraction to 0, which frees the other side to use the whole track.
     */
    public void setIsDrawLeft(boolean drawLeft) {
        mIsDrawLeft = drawLeft;
        if (!mIsDrawLeft) {
            mLeftProgress = 0;
        }
        invalidate();
    }

    public void setIsDrawRight(boolean drawRight) {
        mIsDrawRight = drawRight;
        if (!mIsDrawRight) {
            mRightProgress = 0;
        }
        invalidate();
    }

    /**
     * Stored fractions are not rescaled, so after changing the range the getters and the bubble
     * report different values for the same thumb position; no redraw is requested.
     */
    public void setMinValue(float minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * The color setters only store the value; the paints pick it up at the next redraw.
     */
    public void setLeftProColor(int color) {
        mLeftProColor = color;
    }

    public void setRightProColor(int color) {
        mRightProColor = color;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBgRect.setEmpty();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        mBgPaint.setColor(mBgColor);
        // The background rect is computed on the first draw that sees zero width, which happens
        // again after every size change.
        if (mBgRect.width() == 0) {
            mBgRect.set(mProMargin, getHeight() / 2f - PROGRESS_HEIGHT / 2, getWidth() - mProMargin, getHeight() / 2f + PROGRESS_HEIGHT / 2);
        }
        canvas.drawRoundRect(mBgRect, PROGRESS_HEIGHT / 2, PROGRESS_HEIGHT / 2, mBgPaint);

        if (mIsDrawLeft) {
            if (mLeftProgress < 0) {
                mLeftProgress = 0;
            } else if (mLeftProgress > 1) {
                mLeftProgress = 1;
            }
            mProPaint.setColor(mLeftProColor);
            // Thumb x is the fraction times the track length plus the track start. With a 1000 px
            // wide view and a 90 px margin the track runs 90..910, so a fraction of 0.25 gives
            // 0.25 * 820 + 90 = 295.
            float lx = 1 * mLeftProgress * (getWidth() - mProMargin * 2) + mBgRect.left;
            mProgressRectF.set(mBgRect.left, mBgRect.top, lx - mPadding, mBgRect.bottom);
            if (mProgressRectF.right > mProgressRectF.left)
                canvas.drawRoundRect(mProgressRectF, PROGRESS_HEIGHT / 2, PROGRESS_HEIGHT / 2, mProPaint);

            // The thumb rectangle is centred on lx and kept in a field because onTouchEvent
            // hit-tests it on the next ACTION_DOWN.
            mPointLeftRectF.set(lx - mPointW / 2f, mBgRect.centerY() - mPointH / 2f, lx + mPointW / 2f, mBgRect.centerY() + mPointH / 2f);
            canvas.drawBitmap(mPointLeftBitmap, null, mPointLeftRectF, mProPaint);

            if (mIsShowPrompt && mIsLeftShow) {
                drawProgress(canvas, lx, mLeftProgress);
            }
        }

        if (mIsDrawRight) {
            if (mRightProgress < 0) {
                mRightProgress = 0;
            } else if (mRightProgress > 1) {
                mRightProgress = 1;
            }
            mProPaint.setColor(mRightProColor);
            // The right thumb sits at the complement of its fraction: on the 90..910 track a right
            // fraction of 0.25 gives 0.75 * 820 + 90 = 705, and the fill runs from there to the
            // track end.
            float rx = 1 * (1 - mRightProgress) * (getWidth() - mProMargin * 2)
                    + mBgRect.left;
            mProgressRectF.set(rx, mBgRect.top, mBgRect.right, mBgRect.bottom);
            if (mProgressRectF.right > mProgressRectF.left)
                canvas.drawRoundRect(mProgressRectF, PROGRESS_HEIGHT / 2, PROGRESS_HEIGHT / 2, mProPaint);

            mPointRightRectF.set(rx - mPointW / 2f, mBgRect.centerY() - mPointH / 2f, rx + mPointW / 2f, mBgRect.centerY() + mPointH / 2f);
            canvas.drawBitmap(mPointRightBitmap, null, mPointRightRectF, mProPaint);

            if (mIsShowPrompt && mIsRightShow) {
                drawProgress(canvas, rx, mRightProgress);
            }
        }
    }

    /**
     * Draws the bubble bitmap centred on x above the thumbs, with the fraction mapped back into
     * [min, max] written in its middle.
     */
    private void drawProgress(Canvas canvas, float x, float progress) {
        // Both thumbs share the same vertical centre and height, so the left thumb's top serves
        // for either; the bubble overlaps it by 15 px.
        float ty = mPointLeftRectF.top - mDHeight + 15;
        mPromptRectF.set(x - mDWidth / 2f, ty, x + mDWidth / 2f, ty + mDHeight);
        canvas.drawBitmap(mPromptBitmap, null, mPromptRectF, null);

        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(14));
        String text = String.format(Locale.CHINA, "%.1f", mMinValue + (mMaxValue - mMinValue) * progress);
        float tx = x - PaintUtils.getWidth(mTextPaint, text) / 2f;
        int[] h = PaintUtils.getHeight(mTextPaint);
        canvas.drawText(text, tx, ty + (mDHeight - 6) / 2f + h[1], mTextPaint);
    }

    /**
     * Drag state: 0 nothing grabbed, 1 left thumb, 2 right thumb, 3 both thumbs under the finger
     * and not yet decided.
     */
    private int mStatue = 0;
    private float mDownX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch, or a missing listener, makes the view ignore the gesture entirely, so no
        // thumb can be dragged without a listener.
        if (event.getPointerCount() > 1 || mListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStatue = 0;
                mDownX = event.getX();
                float y = event.getY();
                // The left thumb is tested first; if the touch also falls in the right thumb they
                // overlap, and the choice waits for the first movement.
                if (mIsDrawLeft && mPointLeftRectF.contains(mDownX, y)) {
                    mStatue = 1;
                    mIsLeftShow = true;
                    mListener.onDown();
                    if (mIsDrawRight && mPointRightRectF.contains(mDownX, y)) {
                        mStatue = 3;
                    }
                } else if (mIsDrawRight && mPointRightRectF.contains(mDownX, y)) {
                    mStatue = 2;
                    mIsRightShow = true;
                    mListener.onDown();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStatue == 0) {
                    break;
                }
                // Moving right picks the right thumb and moving left picks the left one; a move
                // with unchanged x keeps state 3 and changes nothing.
                if (mStatue == 3) {
                    if (event.getX() > mDownX) {
                        mStatue = 2;
                    } else if (event.getX() < mDownX) {
                        mStatue = 1;
                    }
                    if (mStatue == 2) {
                        mIsRightShow = true;
                    } else if (mStatue == 1) {
                        mIsLeftShow = true;
                    }
                }
                // Finger x as a fraction of the track, clamped to 0..1.
                float progress = (event.getX() - mBgRect.left) / mBgRect.width();
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 1) {
                    progress = 1;
                }
                if (mStatue == 1) {
                    mLeftProgress = progress;
                    if (mLeftProgress + mRightProgress > 1) {
                        mLeftProgress = 1 - mRightProgress;
                    }
                    mListener.onLeft(getLeftProgress());
                } else if (mStatue == 2) {
                    // The right fraction counts from the right end: a finger at 0.75 of the track
                    // gives 0.25, which is then capped so it cannot pass the left thumb.
                    mRightProgress = 1 - progress;
                    if (mRightProgress + mLeftProgress > 1) {
                        mRightProgress = 1 - mLeftProgress;
                    }
                    mListener.onRight(getRightProgress());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsLeftShow = false;
                mIsRightShow = false;
                mListener.onUp();
                break;
            case MotionEvent.ACTION_UP:
                mIsLeftShow = false;
                mIsRightShow = false;
                mListener.onUp();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private OnDoubleDragListener mListener;

    public void addDoubleListener(OnDoubleDragListener l) {
        mListener = l;
    }

    public interface OnDoubleDragListener {
        void onDown();

        void onLeft(float value);

        void onRight(float value);

        void onUp();
    }
}
