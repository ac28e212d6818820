/*
 * Draws a horizontal strip of colour swatches, one fixed-width cell per palette entry, and lets
 * the user pick one by touch. init builds the palette and one Rect per colour. onMeasure sizes the
 * strip to the cell count, and onLayout positions the cells and clamps the selected index. Touches
 * go through a GestureDetector: onDown centres a probe rect on the finger, then onActionUp maps
 * the probe to a cell, stores it in mIndex and notifies the listener unless the gesture scrolled.
 * onDraw outlines mIndex, and setSelectColor also returns a scroll offset that can bring the
 * chosen cell into view.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;

public class ColorDragView extends View {

    /**
     * Palette in draw order. Each entry gets one cell, so its length fixes the measured width and
     * the size of mRects.
     */
    protected int[] colorArr;
    private final Paint mPaint = new Paint();
    private int mIndex = 3;
    private int mWidth;
    private final Paint mSelectPaint = new Paint();
    private final int mItemWidth = CoreUtils.dpToPixel(20);
    /**
     * Cell bounds, index-aligned with colorArr. They are allocated in init and only given real
     * coordinates in onLayout.
     */
    private Rect[] mRects = null;
    /**
     * Probe rect used during a touch: onDown slides it under the finger and setIndex compares it
     * with the cells. setLocation replaces it with a copy of the chosen cell, so sliding it never
     * moves an entry of mRects.
     */
    private Rect mCurrentCheckedRect = new Rect();
    private final int mRoundRadius = CoreUtils.dpToPixel(3);
    private boolean mIsShowSelect = true;
    private OnColorListener mColorListener;
    private final RectF mRectF = new RectF();
    private GestureDetector mGesDetector;
    /**
     * True from onDown until the gesture is resolved, so the ACTION_UP branch resolves only
     * gestures that no detector callback has already resolved.
     */
    private boolean mIsForced = false;
    private float mXPosition = -1;
    private int mHalfItemWidth;
    private PaintFlagsDrawFilter mFilter;
    /**
     * Set by onScroll. While it is true, a resolved selection updates mIndex without calling the
     * listener.
     */
    private boolean mIsMove = false;
    /**
     * Time of the last accepted ACTION_DOWN, used to drop a second press that comes within 400 ms.
     */
    private long mDownTime = 0;


    public ColorDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context) {
        this(context, null, 0);
    }


    private void init(Context context) {

        // Falls back to the built-in palette when no colours have been supplied.
        if (colorArr == null || colorArr.length == 0) {
            colorArr = new int[]{
                    Color.parseColor("#999999"),
                    Color.parseColor("#666666"),
                    Color.parseColor("#000000"),
                    Color.BLUE,
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#cccccc"),

                    Color.parseColor("#ffcdd2"),
                    Color.parseColor("#ff8a80"),
                    Color.parseColor("#fe5252"),
                    Color.parseColor("#fe0000"),
                    Color.parseColor("#ff1838"),
                    Color.parseColor("#b61c1c"),

                    Color.parseColor("#ffd9c6"),
                    Color.parseColor("#ffb18b"),
                    Color.parseColor("#fa864b"),
                    Color.parseColor("#ff7101"),
                    Color.parseColor("#ab4a37"),


                    Color.parseColor("#f9f3c3"),
                    Color.parseColor("#fff589"),
                    Color.parseColor("#ffde00"),
                    Color.parseColor("#ffbf17"),
                    Color.parseColor("#ab7433"),


                    Color.parseColor("#ffd9e8"),
                    Color.parseColor("#ffaac1"),
                    Color.parseColor("#ff619c"),
                    Color.parseColor("#fb00ff"),
                    Color.parseColor("#fe287e"),
                    Color.parseColor("#8f1e4a"),

                    Color.parseColor("#e7e2ff"),
                    Color.parseColor("#c5c4fe"),
                    Color.parseColor("#85808e"),
                    Color.parseColor("#9055ff"),
                    Color.parseColor("#42369a"),

                    Color.parseColor("#b7dcf6"),
                    Color.parseColor("#8fc2f4"),
                    Color.parseColor("#479df4"),
                    Color.parseColor("#047afe"),
                    Color.parseColor("#0024ff"),
                    Color.parseColor("#2d5094"),

                    Color.parseColor("#c0f1f5"),
                    Color.parseColor("#96e6ed"),
                    Color.parseColor("#61dce4"),
                    Color.parseColor("#00cce5"),
                    Color.parseColor("#016f88"),

                    Color.parseColor("#d3f1e9"),
                    Color.parseColor("#b6f5cb"),
                    Color.parseColor("#69f0ae"),
                    Color.parseColor("#00e676"),
                    Color.parseColor("#00ff55"),
                    Color.parseColor("#19893f"),

                    Color.parseColor("#e9eac8"),
                    Color.parseColor("#c3cf47"),
                    Color.parseColor("#899523"),
                    Color.parseColor("#517933"),
                    Color.parseColor("#3c5c37"),

                    Color.parseColor("#dad0ce"),
                    Color.parseColor("#b3a6a0"),
                    Color.parseColor("#88776d"),
                    Color.parseColor("#6b5a50"),
                    Color.parseColor("#4a4138"),

                    Color.parseColor("#efd2cc"),
                    Color.parseColor("#d37971"),
                    Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"),
                    Color.parseColor("#dd9775"),
                    Color.parseColor("#bb7d56"),

                    Color.parseColor("#e9d8a4"),
                    Color.parseColor("#edc654"),
                    Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"),
                    Color.parseColor("#899b73"),

                    Color.parseColor("#4f6f58"),
                    Color.parseColor("#70a19d"),
                    Color.parseColor("#009488"),
                    Color.parseColor("#277f73"),
                    Color.parseColor("#90c2cd"),

                    Color.parseColor("#70bec2"),
                    Color.parseColor("#177e9d"),
                    Color.parseColor("#a4bdd3"),
                    Color.parseColor("#6b8fc1"),
                    Color.parseColor("#465773"),
                    Color.parseColor("#ceb7c9"),

                    Color.parseColor("#a9a3a8"),
                    Color.parseColor("#7e526d"),
            };

        }

        // One Rect per colour; onLayout fills in the coordinates later.
        mRects = new Rect[colorArr.length];
        for (int i = 0, length = mRects.length; i < length; i++) {
            mRects[i] = new Rect();
        }

        mPaint.setAntiAlias(true);
        mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(5);
        mSelectPaint.setColor(ContextCompat.getColor(context, R.color.flow_main));


        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Half the screen width. setSelectColor subtracts it so the returned offset puts the
        // chosen cell near the middle of the screen.
        mWidth = metrics.widthPixels / 2;
        mGesDetector = new GestureDetector(context, new OnPressGestureListener());

    }


    /**
     * 滑动到选中颜色
     *
     * @param color 选中颜色值
     * @return 滑动到指定位置
     */
    public int setSelectColor(int color) {
        // Keeps the previous index so an unmatched colour still yields a scroll offset.
        int index = mIndex;
        // -1 marks "no match": onDraw then draws no outline, and getColor returns black until a
        // valid index is set.
        mIndex = -1;
        int length = colorArr.length;
        for (int i = 0; i < length; i++) {
            if (colorArr[i] == color) {
                mIndex = i;
                break;
            }
        }
        invalidate();
        // Offset is the cell's start minus half the screen. Example: with 60 px cells and a 1080
        // px screen, a match at index 20 gives 1200 - 540 = 660. A match at index 5 gives -240,
        // which the next line clamps to 0.
        index = mIndex >= 0 ? mIndex * mItemWidth - mWidth : index * mItemWidth - mWidth;
        return Math.max(index, 0);
    }


    /**
     * No bounds check here. An out-of-range index hides the outline until the next onLayout clamps
     * it.
     */
    public void setSelectIndex(int index) {
        mIndex = index;
        invalidate();
    }

    /**
     * Does not invalidate, so the change shows at the next redraw.
     */
    public void setShowSelect(boolean showSelect) {
        mIsShowSelect = showSelect;
    }


    public void setChangedListener(OnColorListener listener) {
        mColorListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter);
        // The first cell is drawn rounded, then its two right corners are filled square, so only
        // the strip's outer left corners stay rounded.
        mRectF.set(mRects[0]);
        mPaint.setColor(colorArr[0]);
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.right - mRoundRadius, 0, mRectF.right, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.right - mRoundRadius, mRectF.bottom - mRoundRadius, mRectF.right, mRectF.bottom, mPaint);
        int index = mRects.length;
        for (int i = 1, length = index - 1; i < length; i++) {
            mPaint.setColor(colorArr[i]);
            canvas.drawRect(mRects[i], mPaint);
        }

        // The last cell mirrors the first: rounded, then its left corners squared off. With a
        // single colour, the first and last cell are the same rect.
        mRectF.set(mRects[index - 1]);
        mPaint.setColor(colorArr[index - 1]);
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.left, 0, mRectF.left + mRoundRadius, mRoundRadius, mPaint);
        canvas.drawRect(mRectF.left, mRectF.bottom - mRoundRadius, mRectF.left + mRoundRadius, mRectF.bottom, mPaint);


        if (mIsShowSelect && mIndex >= 0 && mIndex < mRects.length) {
            mRectF.set(mRects[mIndex]);
            // Insets the outline 3 px on each side so the 5 px stroke, centred on the edge, stays
            // inside the selected cell.
            mRectF.set(mRectF.left + 3, mRectF.top + 3, mRectF.right - 3, mRectF.bottom - 3);
            canvas.drawRect(mRectF, mSelectPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is cell width times colour count and ignores the width spec. Height takes the size
        // from the parent's spec.
        int width = mItemWidth * colorArr.length;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHalfItemWidth = mItemWidth / 2;
        int l = 0;

        for (int i = 0, length = colorArr.length; i < length; i++) {
            Rect rect = mRects[i];
            rect.set(l, 0, l + mItemWidth, getHeight());
            l += mItemWidth;

        }

        // Clamps an out-of-range index into the palette (for example, -1 becomes 0) so the probe
        // rect always starts on a real cell.
        mIndex = Math.max(0, Math.min(mIndex, mRects.length - 1));
        mCurrentCheckedRect.set(mRects[mIndex]);


    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 400 ms of the previous accepted one returns false. Because
            // ACTION_DOWN is not consumed, the rest of that gesture is not delivered here.
            if (System.currentTimeMillis() - mDownTime < 400) {
                return false;
            }
            mDownTime = System.currentTimeMillis();
        }
        // Runs before the ACTION_UP handling so a tap or fling can resolve the selection and clear
        // mIsForced first.
        mGesDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // Still set only when no detector callback resolved the gesture, for example after a
            // scroll that ended without a fling.
            if (mIsForced) {
                mXPosition = event.getX();
                onActionUp();
            }
            // Cleared after resolving, so the next gesture starts with notifications enabled.
            mIsMove = false;

        }
        invalidate();
        return true;
    }

    private void onActionUp() {
        mIsForced = false;

        setIndex();

    }

    private void setIndex() {
        for (int i = 0, length = mRects.length; i < length; i++) {
            Rect srcRect = mRects[i];

            // Picks the first cell whose bounds, widened by half a cell on each side, hold the
            // probe. Example: with 60 px cells, a touch at x = 130 puts the probe at 100..160.
            // Cells 0 and 1 fail the right test (160 < 90, 160 < 150), and cell 2 at 120..180
            // passes, so the index is 2. If no cell matches, mIndex keeps its old value.
            if (mCurrentCheckedRect.left >= srcRect.left - mHalfItemWidth && mCurrentCheckedRect.right < srcRect.right + mHalfItemWidth) {
                mIndex = i;
                break;
            }
        }
        setLocation();
    }


    private void setLocation() {
        Rect currentSelectRect = mRects[mIndex];
        // A new copy, not the cell itself, so the offsetTo in onDown cannot move a cell rect.
        mCurrentCheckedRect = new Rect(currentSelectRect);
        // Skipped after a scroll, so dragging changes the highlighted cell silently and only a
        // press without scrolling reports a colour.
        if (mColorListener != null && !mIsMove) {
            mColorListener.onColor(colorArr[mIndex], mIndex);
        }
    }


    private class OnPressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mIsMove = false;
            mIsForced = true;
            mXPosition = e.getX();
            // Centres the probe on the touch x and keeps its top; setIndex reads this position
            // later.
            mCurrentCheckedRect.offsetTo((int) mXPosition - mItemWidth / 2, mCurrentCheckedRect.top);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling resolves the selection at once. If onScroll fired first, mIsMove is set and
            // the listener is not called.
            onActionUp();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mIsMove = true;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mXPosition = e.getX();
            onActionUp();
            return false;
        }
    }


    public interface OnColorListener {
        void onColor(int color, int index);
    }

    public int getColor() {
        // Returns black when mIndex is outside the palette, for instance -1 after an unmatched
        // setSelectColor.
        if (colorArr != null && mIndex >= 0 && colorArr.length > mIndex) {
            return colorArr[mIndex];
        }
        return Color.BLACK;
    }
}
