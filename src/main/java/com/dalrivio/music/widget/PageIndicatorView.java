/*
 * Draws a row of page dots, horizontal or vertical, with an outlined ring for every page and a
 * filled dot over the current one. init sets the count, centering and direction without redrawing,
 * while setCurrentPosition stores the index and invalidates. For vertical layout onDraw swaps
 * width, height and paddings, so one set of position math serves both directions.
 */
package com.dalrivio.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrivio.common.utils.CommonUtils;
import com.dalrivio.music.R;

public class PageIndicatorView extends View {
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius = CommonUtils.dip2px(3.0f);
    private final float mSeparated = CommonUtils.dip2px(8.0f);

    private int mOrientation = 0;//布局方向
    private boolean mCentered = true;//是否居中显示，占满是不居中
    private int mCount = 0;//点的数目
    private int mCurrentIndex = 0;//当前点的位置

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the paints keep their default style and color.
        if (isInEditMode()) {
            return;
        }

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(ContextCompat.getColor(context, R.color.music_main));
        mPaintStroke.setStrokeWidth(CommonUtils.dip2px(1.0f));

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(ContextCompat.getColor(context, R.color.music_main));
    }


    /**
     * Does not invalidate, so the new count shows at the next redraw, such as the one
     * setCurrentPosition triggers.
     */
    public void init(int count, boolean centered, boolean vertical) {
        mCount = count;
        mCentered = centered;
        mOrientation = vertical ? 1 : 0;
    }

    public void setCurrentPosition(int currentIndex){
        mCurrentIndex = currentIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0)
            return;

        int height;
        int paddingLeft;
        int paddingRight;
        int width;
        // Vertical mode treats top and bottom padding as the start and end of the row.
        if (mOrientation == 0) {
            height = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            width = getWidth();
        } else {
            height = getWidth();
            paddingLeft = getPaddingTop();
            paddingRight = getPaddingBottom();
            width = getHeight();
        }
        float radius = mRadius;
        // Center-to-center step: a 3dp radius plus an 8dp gap gives 14dp.
        float interval = radius * 2 + mSeparated;//单个点的间隔距离

        float y = height / 2f;
        float x = paddingLeft + radius;

        if (mCentered) {
            // With 100px of content, 3 dots and a 14px step, startX is 50 - 21 = 29, so the first
            // center sits at paddingLeft + 32.
            float startX = (width - paddingLeft - paddingRight) / 2f - interval * mCount / 2f;
            x += startX;
        }

        //固定中间空心效果
        float strokeRadius = mRadius;
        // A 1dp stroke makes strokeRadius half a dp smaller than mRadius, which is only used as
        // the test below for whether rings are drawn.
        if (mPaintStroke.getStrokeWidth() > 0)
            strokeRadius -= mPaintStroke.getStrokeWidth() / 2;

        for (int i = 0; i < mCount; i++) {
            float cx, cy;

            if (mOrientation == 0) {//水平
                cx = x + interval * i;
                cy = y;
            }else{
                // Vertical mode swaps the axes, so y becomes the fixed cross-axis center.
                cx = y;
                cy = x + interval * i;
            }

            //检测是否绘制空心圆
            if (Math.abs(strokeRadius - mRadius) > 0.01f) {//有描边
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);//画空心圆
            }
        }

        //当前点
        float cx,cy;
        if (mOrientation == 0) {
            float cur = interval * mCurrentIndex;
            cx = x + cur;
            cy = y;
        }else{
            float cur = interval * mCurrentIndex;
            cx = y;
            cy = x + cur;
        }
        // Drawn after the rings so the filled dot covers the ring at the current index.
        canvas.drawCircle(cx, cy, mRadius, mPaintFill);//实心圆，当前点
    }
}
