/*
 * A FrameLayout that draws a 4 px yellow outline over its background while it is selected, under
 * its children.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A list item's frame: its background colour, and a border when it is selected.
 */
public class ExtListItemStyle extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this turns it on so the border can be drawn.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.YELLOW);
    }

    public void setBGColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Inset by half the 4 px stroke, so the whole line stays inside the view's bounds.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
        }
    }
}
