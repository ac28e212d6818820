/*
 * Paints a rounded track, green when checked and grey when not, with a white thumb at the matching
 * end and an optional shadow under it. Clicks go through toggle, and setChecked is the one place
 * where the state changes, the view redraws and the listener is told.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track and a thumb; a tap toggles it and tells the listener.
 */
public class SwitchButton extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;
    private boolean mShadowEffect = true;
    private boolean mEnableEffect = true;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle(mEnableEffect));
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The listener fires only on a real change, and it fires for changes made in code as well as
     * for taps.
     */
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }
    }

    /**
     * Switches to the other state; the animate flag is taken for the plain switch here.
     */
    public void toggle(boolean animate) {
        setChecked(!mChecked);
    }

    public void setShadowEffect(boolean shadowEffect) {
        mShadowEffect = shadowEffect;
        invalidate();
    }

    public void setEnableEffect(boolean enableEffect) {
        mEnableEffect = enableEffect;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles and the thumb's centre sits r in
        // from either side; a 100x40 view puts it at x 20 or 80.
        float h = getHeight(), w = getWidth(), r = h / 2;
        mPaint.setColor(mChecked ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0x9E, 0x9E, 0x9E));
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        if (mShadowEffect) {
            mPaint.setColor(Color.argb(0x40, 0, 0, 0));
            // The shadow is 2 px lower and has a radius 1 px larger than the thumb, so it shows as
            // a rim below it.
            canvas.drawCircle(mChecked ? w - r : r, r + 2, r - 3, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mChecked ? w - r : r, r, r - 4, mPaint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
