/*
 * Draws a rounded track and a white thumb from one checked flag, and toggles that flag on click.
 * setChecked is the single path for changes from code and from clicks, so the listener hears both.
 * It hears them only when the value really changes.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrivio.veflow.R;

/**
 * An on/off switch drawn as a track and a thumb: the track takes the main colour when on; a tap
 * toggles it and tells the listener.
 */
public class SwitchButton extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setChecked(!mChecked));
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track's ends are full half circles. The thumb's radius is 4 px smaller, and the
        // thumb sits at the left end when off and the right end when on. For example, an 80 x 40
        // view puts a radius-16 thumb at x 20 or x 60.
        float h = getHeight(), w = getWidth(), r = h / 2;
        mPaint.setColor(ContextCompat.getColor(getContext(), mChecked ? R.color.flow_main : R.color.flow_ruler_background));
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        canvas.drawCircle(mChecked ? w - r : r, r, r - 4, mPaint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
