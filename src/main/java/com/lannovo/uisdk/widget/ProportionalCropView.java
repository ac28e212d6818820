/*
 * Shows where a fixed-ratio crop sits on a media that is fitted whole and centred in the view.
 * init works out the media's on-screen rect from the listener's size and angle, then places the
 * frame from a saved crop or as the largest centred frame. Dragging moves the frame without
 * resizing it and keeps it inside the media rect. getCropRectF turns the frame back into fractions
 * of the media, so init must run after layout and before results are read. A short tap reports
 * onClick, and every press reports onDown.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.PEImageObject;

/**
 * A crop frame of a fixed proportion over a media shown whole in this view: the frame is dragged
 * within the media, the rest is shaded. getCropRectF gives the slot's show rect (the cropped part
 * fills it) and the crop as fractions of the media.
 */
public class ProportionalCropView extends View {

    public interface OnProportionalListener {
        /** The media's show rect in this view (fractions) changed. */
        void onChange(RectF rectF);

        void onClick();

        void onDown();

        /** The media's angle, a multiple of 90. */
        int getAngle();

        /** The media's width and height. */
        int[] getMediaSize();
    }

    private final Paint mShadow = new Paint();
    private final Paint mBorder = new Paint();
    /**
     * The media's fitted rect in view pixels; it stays empty until init, and getCropRectF checks
     * for that.
     */
    private final RectF mMediaRect = new RectF();
    /**
     * The crop frame in view pixels; dragging keeps it inside mMediaRect.
     */
    private final RectF mFrame = new RectF();
    private OnProportionalListener mListener;
    /**
     * mLast follows the finger for move deltas, while mDown keeps the press point for the tap
     * test.
     */
    private float mLastX, mLastY, mDownX, mDownY;

    public ProportionalCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadow.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(3);
    }

    public void setShadowColor(int color) {
        mShadow.setColor(color);
        invalidate();
    }

    public void setListener(OnProportionalListener listener) {
        mListener = listener;
    }

    /**
     * Shows the media whole and centred in this view and puts a frame of proportion asp on crop
     * (fractions of the media; the largest centred frame when empty). Returns the media's show
     * rect in this view (fractions).
     */
    public RectF init(float asp, RectF crop, RectF show, PEImageObject media) {
        // Without a listener, the media's own size is used and no turn is assumed.
        int[] size = mListener != null ? mListener.getMediaSize() : new int[]{media.getWidth(), media.getHeight()};
        // An angle of 90 or 270 swaps width and height, so 1920x1080 turned 90 is fitted as
        // 1080x1920.
        boolean turned = mListener != null && mListener.getAngle() % 180 != 0;
        float mw = turned ? size[1] : size[0], mh = turned ? size[0] : size[1];
        // Clamped to 1 so a view not yet laid out (0x0) can't divide by zero.
        float vw = Math.max(1, getWidth()), vh = Math.max(1, getHeight());
        // For example, a 1080x1920 view and 1920x1080 media give min(0.5625, 1.78)=0.5625, so the
        // media shows at 1080x607.5.
        float scale = Math.min(vw / Math.max(1, mw), vh / Math.max(1, mh));
        float w = mw * scale, h = mh * scale;
        mMediaRect.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
        if (crop != null && !crop.isEmpty()) {
            // A saved crop is mapped straight from media fractions to pixels, without checking it
            // against asp.
            mFrame.set(mMediaRect.left + crop.left * w, mMediaRect.top + crop.top * h,
                    mMediaRect.left + crop.right * w, mMediaRect.top + crop.bottom * h);
        } else {
            // Fits by width first, then by height if the frame is too tall; a non-positive asp
            // takes the whole media. For example, 1080x607.5 with asp 1 gives fh=1080 > 607.5, so
            // the frame is 607.5 square.
            float fw = w, fh = asp > 0 ? w / asp : h;
            if (fh > h) {
                fh = h;
                fw = asp > 0 ? h * asp : w;
            }
            mFrame.set(mMediaRect.centerX() - fw / 2, mMediaRect.centerY() - fh / 2,
                    mMediaRect.centerX() + fw / 2, mMediaRect.centerY() + fh / 2);
        }
        invalidate();
        // Relative to the view's size: in the example above, top is 656.25/1920, about 0.34.
        return new RectF(mMediaRect.left / vw, mMediaRect.top / vh, mMediaRect.right / vw, mMediaRect.bottom / vh);
    }

    /**
     * [0]: the show rect of the cropped part in its slot (the whole slot); [1]: the crop as
     * fractions of the media.
     */
    public RectF[] getCropRectF() {
        // Before init there is no media rect, so both results are null.
        if (mMediaRect.isEmpty()) {
            return new RectF[]{null, null};
        }
        float w = mMediaRect.width(), h = mMediaRect.height();
        RectF clip = new RectF((mFrame.left - mMediaRect.left) / w, (mFrame.top - mMediaRect.top) / h,
                (mFrame.right - mMediaRect.left) / w, (mFrame.bottom - mMediaRect.top) / h);
        // The slot is always filled whole; the crop in [1] decides which part of the media fills
        // it.
        return new RectF[]{new RectF(0, 0, 1, 1), clip};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = mDownX = event.getX();
                mLastY = mDownY = event.getY();
                if (mListener != null) mListener.onDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The step is clamped between the gaps on each side, so the frame never leaves the
                // media. For example, a frame 20 px from the left edge dragged 50 px left moves
                // only 20 px.
                float dx = Math.max(mMediaRect.left - mFrame.left, Math.min(mMediaRect.right - mFrame.right, event.getX() - mLastX));
                float dy = Math.max(mMediaRect.top - mFrame.top, Math.min(mMediaRect.bottom - mFrame.bottom, event.getY() - mLastY));
                mFrame.offset(dx, dy);
                // The last point follows the finger even when the step was clamped, so dragging
                // back moves the frame at once rather than after retracing the overshoot.
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release under 10 px from the press on both axes counts as a tap, whether or
                // not the frame moved.
                if (Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getY() - mDownY) < 10 && mListener != null) {
                    mListener.onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before init sets a frame.
        if (mFrame.isEmpty()) return;
        // Four bands around the frame are shaded so the frame itself stays clear, and the border
        // is drawn on top last.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadow);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadow);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadow);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadow);
        canvas.drawRect(mFrame, mBorder);
    }
}
