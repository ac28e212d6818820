/*
 * A FrameLayout that forces its measured size to a set width-to-height ratio. setAspectRatio
 * stores the ratio and asks for a new layout, and onMeasure turns the given specs into exact ones
 * of that ratio.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps a width to height ratio: it fits the largest box of that ratio in the space
 * it is given. A ratio of 0 or less lays out as a plain FrameLayout.
 */
public class PreviewFrameLayout extends FrameLayout {

    private float aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            // Runs only on a change, so setting the same ratio again costs no layout pass.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // With an unbounded or zero height the width decides: a width of 1080 at a ratio of
            // 16/9 gives 1080 / 1.7778 = 607.5, truncated to 607.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
                height = (int) (width / aspectRatio);
            } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
                width = (int) (height * aspectRatio);
            } else if (width > height * aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            // EXACTLY makes super.onMeasure size the frame to the computed box, whatever mode the
            // parent gave.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
