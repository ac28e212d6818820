/*
 * Draws and drags the selection outline on a preview. The owner passes the item's pixel rect and
 * rotation through setData, and the other areas through setOtherAreaList. onDraw rotates each
 * outline about its own centre. While control is on, a move shifts the rect by the finger's delta
 * and reports a copy through onRectChange. A press reports onTouchDown and a release reports
 * onTouchUp; a release within 10 px of the press also reports onClick, saying whether it landed
 * inside the rect.
 */
package com.lannovo.uisdk.widget.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame around the item being edited on the preview (its rect in this view's pixels and its
 * rotation), with the item's other areas outlined. With control on, dragging moves the frame
 * (onRectChange); touches and clicks are reported.
 */
public class EditDragView extends View {

    public interface OnDragListener {
        float getWidth();

        float getHeight();

        void onDelete();

        void onEdit();

        void onCopy();

        void onTouchUp();

        void onTouchDown();

        void onAlign(int type);

        boolean onRectChange(RectF rectF, float rotation);

        void onClick(boolean click, float x, float y);

        void onExitEdit();

        void onClickOther(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOtherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private float mRotation;
    /**
     * Rects are in fractions of this view and are drawn only while mOtherShow is true.
     */
    private final List<AreaInfo> mOtherAreas = new ArrayList<>();
    private boolean mOtherShow;
    /**
     * Index into mOtherAreas of the outline drawn white instead of yellow; -1 matches none.
     */
    private int mOtherIndex = -1;
    /**
     * mControl decides whether moves shift the rect; when it is off, the finger is still tracked.
     */
    private boolean mControl = true, mCtrRotation = true, mCtrDelete = true, mCtrEdit = true;
    private boolean mEnabledAngle = true, mEnabledProportion = true;
    private OnDragListener mListener;
    private float mLastX, mLastY, mDownX, mDownY;

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        mOtherPaint.setStyle(Paint.Style.STROKE);
        mOtherPaint.setStrokeWidth(2);
        mOtherPaint.setColor(Color.YELLOW);
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    /**
     * The item's rect in this view's pixels and its rotation.
     */
    public void setData(RectF rectF, float rotation) {
        // Copied into the view's own rect, so later drags don't change the caller's object.
        mRectF.set(rectF);
        mRotation = rotation;
        invalidate();
    }

    public void setOtherAreaList(ArrayList<AreaInfo> list) {
        mOtherAreas.clear();
        // The list is copied, so the caller may reuse its own list afterwards, but the AreaInfo
        // objects themselves are shared.
        mOtherAreas.addAll(list);
        invalidate();
    }

    public void setOtherShow(boolean show) {
        mOtherShow = show;
        invalidate();
    }

    /**
     * The other area being edited (-1 none).
     */
    public void setOtherIndex(int index) {
        mOtherIndex = index;
        invalidate();
    }

    public void setControl(boolean control) {
        mControl = control;
    }

    public void setCtrRotation(boolean show) {
        mCtrRotation = show;
    }

    public void setCtrDelete(boolean show) {
        mCtrDelete = show;
    }

    public void setCtrEdit(boolean show) {
        mCtrEdit = show;
    }

    public void setEnabledAngle(boolean enabled) {
        mEnabledAngle = enabled;
    }

    public void setEnabledProportion(boolean enabled) {
        mEnabledProportion = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = mDownX = event.getX();
                mLastY = mDownY = event.getY();
                if (mListener != null) mListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mControl) {
                    // A plain translation by the delta since the last event; dragging changes
                    // neither the rotation nor the size.
                    mRectF.offset(event.getX() - mLastX, event.getY() - mLastY);
                    // A copy is passed, so the listener can keep or change it without moving the
                    // frame.
                    if (mListener != null) mListener.onRectChange(new RectF(mRectF), mRotation);
                    invalidate();
                }
                // The last point updates even with control off, so turning control on mid-gesture
                // doesn't jump by the whole distance.
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onTouchUp();
                    // For example, a press at (100,100) and a release at (108,95) is a tap, but a
                    // release at (112,100) is not.
                    if (Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getY() - mDownY) < 10) {
                        // The contains test uses the unrotated rect.
                        mListener.onClick(mRectF.contains(event.getX(), event.getY()), event.getX(), event.getY());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOtherShow) {
            for (int i = 0; i < mOtherAreas.size(); i++) {
                AreaInfo area = mOtherAreas.get(i);
                // Areas without a rect are skipped but still counted, so mOtherIndex refers to
                // positions in the full list.
                if (area.mRectF == null) continue;
                // Fractions to pixels: 0.1..0.5 across on a 1000 px view gives 100..500.
                RectF r = new RectF(area.mRectF.left * getWidth(), area.mRectF.top * getHeight(),
                        area.mRectF.right * getWidth(), area.mRectF.bottom * getHeight());
                // save and restore stop each rotation from carrying over to the next outline or to
                // the main frame.
                canvas.save();
                canvas.rotate(area.mAngle, r.centerX(), r.centerY());
                // The colour is set for every area because one paint serves them all.
                mOtherPaint.setColor(i == mOtherIndex ? Color.WHITE : Color.YELLOW);
                canvas.drawRect(r, mOtherPaint);
                canvas.restore();
            }
        }
        // The frame stays empty until setData gives a rect with size.
        if (!mRectF.isEmpty()) {
            canvas.save();
            canvas.rotate(mRotation, mRectF.centerX(), mRectF.centerY());
            canvas.drawRect(mRectF, mPaint);
            canvas.restore();
        }
    }
}
