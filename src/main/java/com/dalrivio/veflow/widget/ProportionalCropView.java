/*
 * Interactive crop editor drawn over a media preview: it dims the whole view, clears a centered
 * selection frame whose aspect can be fixed or dragged by its corners, and tracks where the media
 * sits as a rectangle the user pans and pinches behind that frame. Three rectangles carry the
 * state: mSelectedRectF is the frame in pixels, mFrameRectF is the same frame as fractions of the
 * view width and height, and mShowRectF is the media's displayed bounds in those same fractions.
 * The public init method turns saved normalized crop and trim rectangles into mShowRectF, touch
 * handling edits it, and getCropRectF converts it back into the two normalized rectangles. A
 * listener must be set before init, touch or getCropRectF, because it supplies the rotation angle
 * and media size and receives every position and aspect change.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.models.MediaObject;
import com.dalrivio.veflow.R;

/**
 * 自由比例修改控件
 */
public class ProportionalCropView extends View {
    /**
     * Smallest side, in pixels, a corner drag may shrink the selection frame to; each drag clamps
     * the moved edges so the frame stays at least this wide and tall.
     */
    private static final int MIN_VALUE = 120;
    //放大最多10 倍
    private static final int SCALE_MAX = 10;
    /**
     * Corner radius in pixels of the frame outline stroke.
     */
    private static final int ARC = 4;

    /**
     * 控制面板缩小值
     */
    private static final int SHRINK_WIDTH = 100;
    /**
     * Together with SHRINK_WIDTH, pixels taken off the view size before the frame is fitted; the
     * frame is centered, so on a 1080x1920 view it fits inside 980x1770, leaving at least 50 px on
     * each side and 75 px above and below.
     */
    private static final int SHRINK_HEIGHT = 150;
    /**
     * Shadow tile filled with mShadowColor and stretched over the whole view; null means onDraw
     * rebuilds it, which is how setShadowColor takes effect.
     */
    private Bitmap mBitmap;
    /**
     * Opaque tile drawn over the selection with DST_OUT to erase the shadow there; only its full
     * alpha matters, not its color.
     */
    private Bitmap mBitmapMask;
    /**
     * Shared scratch matrix for pinch, aspect and corner-drag code; each use resets it first, so
     * it carries no state between calls.
     */
    private Matrix mMatrix;
    private Paint mShadowPaint;
    private Paint mSelectedPaint;
    /**
     * DST_OUT keeps the destination only where the source is transparent, so drawing the opaque
     * mask removes the shadow inside the selection.
     */
    private PorterDuffXfermode mXcode;
    private final RectF mShadowRectF = new RectF();
    /**
     * Selection frame in view pixels; drawn directly, moved by corner drags, and re-centered by
     * init and setCropAsp.
     */
    private final RectF mSelectedRectF = new RectF();

    /**
     * Fed every touch event before the action switch, so MyGestureDetector.onDown records the down
     * point and snapshot first.
     */
    private GestureDetector mGestureDetector;
    private int mShadowColor;
    /**
     * Touch input is ignored while this is null; init, setCropAsp, getCropRectF and restrictedArea
     * call it unconditionally, so it must be set before them.
     */
    private OnProportionalListener mListener;
    /**
     * When false, onTouchEvent ignores all input.
     */
    private boolean mIsControl = true;
    /**
     * Enables the four corner handles: they are drawn and hit-tested only while this is true.
     */
    private boolean mIsFree = false;
    //四个角裁剪区域
    private final RectF mTLRectF = new RectF();//左上
    /**
     * Handle rectangles are recomputed on each draw in free mode and read by onDown for hit
     * testing, so a touch is tested against the last drawn positions.
     */
    private final RectF mBLRectF = new RectF();//左下
    private final RectF mTRRectF = new RectF();//右上
    private final RectF mBRRectF = new RectF();//右下

    /**
     * Selection frame as fractions of view width and height, e.g. a left edge at 50 px on a 1080
     * px view gives 0.0463; it changes only in init and setCropAsp, so during a corner drag it
     * still holds the frame from before the drag.
     */
    private final RectF mFrameRectF = new RectF();
    //图片位置
    private final RectF mShowRectF = new RectF();

    /**
     * Set when a second finger lands and cleared by the next ACTION_DOWN, so a finger left over
     * after a pinch does not pan the media.
     */
    private boolean mTwoPoint = false;
    //两点触控
    private double mStartLen;

    /**
     * Down coordinates in pixels from onDown; moves are measured from here, not from the previous
     * move, so each drag step is absolute.
     */
    private float mDownX = 0.0F;
    private float mDownY = 0.0F;

    //四个角
    private Bitmap[] mCropIndicators;
    /**
     * 0 when no handle is grabbed, otherwise 1 top-left, 2 top-right, 3 bottom-left, 4
     * bottom-right, matching the order onDown tests the handle rectangles.
     */
    private int mTypeCropIndicator = 0;
    /**
     * Half the width and height of the first indicator bitmap, used as the half-extents of every
     * handle rectangle centered on a frame corner.
     */
    private int mBitmapW;
    private int mBitmapH;

    //临时变量
    private final RectF mTemporaryShowRectF = new RectF();
    /**
     * Holds the dragged selection frame on release so its size and center can be compared with the
     * re-centered frame; mTemporaryShowRectF is the mShowRectF snapshot taken on down, pinch start
     * or release.
     */
    private final RectF mTemporaryRectF = new RectF();

    public ProportionalCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionalCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the paints, gesture detector, default shadow color and the four corner bitmaps in
     * top-left, top-right, bottom-left, bottom-right order; called once from the constructor.
     */
    private void init(Context context) {
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(ContextCompat.getColor(context, R.color.flow_main_background));
        mSelectedPaint = new Paint();
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.flow_main));
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStrokeWidth(3);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mXcode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        mGestureDetector = new GestureDetector(context, new MyGestureDetector());

        mShadowColor = Color.parseColor("#9908090b");

        mMatrix = new Matrix();

        mCropIndicators = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_crop_top_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_crop_top_right),
                BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_crop_bottom_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_crop_bottom_right),
        };
        // Integer division halves the size, so an odd-sized bitmap loses half a pixel.
        mBitmapW = mCropIndicators[0].getWidth() / 2;
        mBitmapH = mCropIndicators[0].getHeight() / 2;
    }

    /**
     * Re-centers the frame for the target aspect, derives mShowRectF from saved data and returns a
     * copy of it. It needs a laid-out view and a set listener, and it rewrites cropRect and
     * mediaRect in place. The four branches cover no saved data, crop only, trim only and both;
     * afterwards the result is rotated by the listener's angle, forced to the media aspect and
     * pushed to cover the frame.
     */
    public RectF init(float downAngle, RectF mediaRect, RectF cropRect, MediaObject mediaObject) {
        int width = getWidth();
        int height = getHeight();
        float newAsp = width * 1.0F / height;
        // A nonzero downAngle is taken as the target aspect ratio; zero falls back to the view's
        // own ratio.
        if (downAngle != 0.0) {
            newAsp = downAngle;
        }
        //缩小一段距离
        width -= SHRINK_WIDTH;
        height -= SHRINK_HEIGHT;


        float realWidth = width;
        float realHeight = height;
        // Fit the frame inside the shrunken area: on a 1080x1920 view with ratio 0.5625 the area
        // is 980x1770, whose ratio 0.554 is narrower, so width stays 980 and height becomes 980 /
        // 0.5625 = 1742.2, centered at (540, 960) as 50..1030 by 88.9..1831.1.
        if ((1.0F * realWidth / realHeight) > newAsp) {
            realWidth = realHeight * newAsp;
        } else {
            realHeight = realWidth / newAsp;
        }

        float halfWidth = realWidth / 2;
        float halfHeight = realHeight / 2;

        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;
        mSelectedRectF.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        //四边框位置
        mFrameRectF.set(mSelectedRectF.left / getWidth(), mSelectedRectF.top / getHeight(),
                mSelectedRectF.right / getWidth(), mSelectedRectF.bottom / getHeight());


        int angle = mListener.getAngle();
        // Media aspect ratio, used to size the no-data case and to correct the final height.
        float cropRectAsp = mediaObject.getWidth() * 1.0F / mediaObject.getHeight();

        boolean isNullMR = mediaRect == null || mediaRect.isEmpty();
        boolean isNullCR = cropRect == null || cropRect.isEmpty();
        if (isNullMR && isNullCR) {
            //无任何裁剪数据，按媒体比例居中显示
            if (cropRectAsp > newAsp) {
                // Fill the frame center-crop style: media wider than the frame matches its height
                // and overflows sideways. E.g. 1920x1080 media (1.778) in the 1742.2 px tall frame
                // on 1080x1920 gives half height 0.4537 and half width 1742.2 x 1.778 / 1080 / 2 =
                // 1.434, so the media spans -0.934..1.934 horizontally.
                float halfH = mSelectedRectF.height() / getHeight() / 2F;
                float halfW = mSelectedRectF.height() * cropRectAsp / getWidth() / 2F;
                mShowRectF.set(0.5F - halfW, 0.5F - halfH, 0.5F + halfW, 0.5F + halfH);
            } else {
                float halfW = mSelectedRectF.width() / getWidth() / 2F;
                float halfH = mSelectedRectF.width() / cropRectAsp / getHeight() / 2F;
                mShowRectF.set(0.5F - halfW, 0.5F - halfH, 0.5F + halfW, 0.5F + halfH);
            }
        } else if (isNullMR) {
            //裁剪数据，mediaRect为空，
            float realW = mFrameRectF.width() * getWidth();
            float realH = mFrameRectF.height() * getHeight();
            // cropRect is in the rotated frame's axes: for a quarter turn its x is scaled by the
            // frame height and its y by the width, shifted so both boxes share the frame's center,
            // then rotated by -angle and divided back into frame fractions.
            if (angle % 180 != 0) {
                cropRect.set(cropRect.left * realH, cropRect.top * realW, cropRect.right * realH, cropRect.bottom * realW);
                cropRect.offset(realW / 2F - realH / 2F, realH / 2F - realW / 2F);
            } else {
                cropRect.set(cropRect.left * realW, cropRect.top * realH, cropRect.right * realW, cropRect.bottom * realH);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(-angle, realW / 2F, realH / 2F);
            matrix.mapRect(cropRect, cropRect);
            cropRect.set(cropRect.left / realW, cropRect.top / realH, cropRect.right / realW, cropRect.bottom / realH);

            // Frame fractions to view fractions: 0 maps to the frame's left or top edge and 1 to
            // its right or bottom edge.
            mShowRectF.set(cropRect.left * mFrameRectF.width() + mFrameRectF.left,
                    cropRect.top * mFrameRectF.height() + mFrameRectF.top,
                    cropRect.right * mFrameRectF.width() + mFrameRectF.left,
                    cropRect.bottom * mFrameRectF.height() + mFrameRectF.top);
        } else if (isNullCR) {
            //只裁边，无裁剪数据
            int[] rectInfo = mListener.getMediaSize();
            // The media size turns mediaRect's fractions into pixels so rotation keeps the true
            // shape; a quarter turn uses the same swap, shift and rotate steps as the crop case,
            // with media width and height in place of the frame's.
            mediaRect.set(mediaRect.left * rectInfo[0], mediaRect.top * rectInfo[1], mediaRect.right * rectInfo[0], mediaRect.bottom * rectInfo[1]);
            if (angle % 180 == 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-angle, rectInfo[0] / 2F, rectInfo[1] / 2F);
                matrix.mapRect(mediaRect, mediaRect);
                mediaRect.set(mediaRect.left / rectInfo[0], mediaRect.top / rectInfo[1], mediaRect.right / rectInfo[0], mediaRect.bottom / rectInfo[1]);
            } else {
                mediaRect.offset(rectInfo[1] / 2F - rectInfo[0] / 2F, rectInfo[0] / 2F - rectInfo[1] / 2F);

                Matrix matrix = new Matrix();
                matrix.postRotate(-angle, rectInfo[1] / 2F, rectInfo[0] / 2F);
                matrix.mapRect(mediaRect, mediaRect);

                mediaRect.set(mediaRect.left / rectInfo[1], mediaRect.top / rectInfo[0], mediaRect.right / rectInfo[1], mediaRect.bottom / rectInfo[0]);
            }
            // Solve for the show rectangle that puts the frame's edges at mediaRect's fractions:
            // frameLeft = l + mediaLeft x (r - l) and frameRight = l + mediaRight x (r - l). E.g.
            // mediaRect 0.25..0.75 with frame 0.2..0.8 gives l = -0.1 and r = 1.1, a width of 1.2.
            float l = 0F, r = 0F, t = 0F, b = 0F;
            if (mediaRect.left != 0F && mediaRect.right != 0F) {
                l = (mediaRect.left * mFrameRectF.right - mediaRect.right * mFrameRectF.left) / (mediaRect.left - mediaRect.right);
                float p = mFrameRectF.left - l;
                r = p / mediaRect.left + l;
            } else if (mediaRect.left == 0F && mediaRect.right == 0F) {
                // Both edges zero: the show rectangle matches the frame on this axis.
                l = mFrameRectF.left;
                r = mFrameRectF.right;
            } else if (mediaRect.left != 0F) {
                // Only the right edge is zero: solved as if it were 1, so the show rectangle's
                // right edge lies on the frame's right edge.
                r = mFrameRectF.right;
                l = (mediaRect.left * r - mFrameRectF.left) / (mediaRect.left - 1);
            } else {
                // Only the left edge is zero: the show rectangle starts at the frame's left and
                // its width is the frame width divided by mediaRect.right.
                l = mFrameRectF.left;
                r = (mFrameRectF.right - l) / mediaRect.right + l;
            }

            // Same four cases for the vertical axis, with top and bottom in place of left and
            // right.
            if (mediaRect.top != 0F && mediaRect.bottom != 0F) {
                t = (mediaRect.top * mFrameRectF.bottom - mediaRect.bottom * mFrameRectF.top) / (mediaRect.top - mediaRect.bottom);
                float p = mFrameRectF.top - t;
                b = p / mediaRect.top + t;
            } else if (mediaRect.top == 0F && mediaRect.bottom == 0F) {
                t = mFrameRectF.top;
                b = mFrameRectF.bottom;
            } else if (mediaRect.top != 0F) {
                b = mFrameRectF.bottom;
                t = (mediaRect.top * b - mFrameRectF.top) / (mediaRect.top - 1);
            } else {
                t = mFrameRectF.top;
                b = (mFrameRectF.bottom - t) / mediaRect.bottom + t;
            }

            mShowRectF.set(l, t, r, b);
        } else {

            // Both saved: cropRect and mediaRect are first normalized exactly as in the
            // single-data branches, with one matrix reused after each reset.
            float realW = mFrameRectF.width() * getWidth();
            float realH = mFrameRectF.height() * getHeight();
            if (angle % 180 != 0) {
                cropRect.set(cropRect.left * realH, cropRect.top * realW, cropRect.right * realH, cropRect.bottom * realW);
                cropRect.offset(realW / 2F - realH / 2F, realH / 2F - realW / 2F);
            } else {
                cropRect.set(cropRect.left * realW, cropRect.top * realH, cropRect.right * realW, cropRect.bottom * realH);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(-angle, realW / 2F, realH / 2F);
            matrix.mapRect(cropRect, cropRect);
            cropRect.set(cropRect.left / realW, cropRect.top / realH, cropRect.right / realW, cropRect.bottom / realH);


            int[] rectInfo = mListener.getMediaSize();
            mediaRect.set(mediaRect.left * rectInfo[0], mediaRect.top * rectInfo[1], mediaRect.right * rectInfo[0], mediaRect.bottom * rectInfo[1]);


            if (angle % 180 == 0) {
                matrix.reset();
                matrix.postRotate(-angle, rectInfo[0] / 2F, rectInfo[1] / 2F);
                matrix.mapRect(mediaRect, mediaRect);
                mediaRect.set(mediaRect.left / rectInfo[0], mediaRect.top / rectInfo[1], mediaRect.right / rectInfo[0], mediaRect.bottom / rectInfo[1]);
            } else {
                mediaRect.offset(rectInfo[1] / 2F - rectInfo[0] / 2F, rectInfo[0] / 2F - rectInfo[1] / 2F);
                matrix.reset();
                matrix.postRotate(-angle, rectInfo[1] / 2F, rectInfo[0] / 2F);
                matrix.mapRect(mediaRect, mediaRect);

                mediaRect.set(mediaRect.left / rectInfo[1], mediaRect.top / rectInfo[0], mediaRect.right / rectInfo[1], mediaRect.bottom / rectInfo[0]);
            }

            // Trim rectangle in media pixels; the crop rectangle is then grown outward by the
            // trimmed margins, scaled by the frame fraction one kept pixel covers. E.g. keeping
            // pixels 100..900 of 1000 with crop 0.2..0.6 grows it by 100 / 800 x 0.4 = 0.05 on
            // each side, to 0.15..0.65.
            RectF mediaPixelRect = new RectF(mediaRect.left * mediaObject.getWidth(), mediaRect.top * mediaObject.getHeight(), mediaRect.right * mediaObject.getWidth(), mediaRect.bottom * mediaObject.getHeight());
            //看其有没有偏移值
            float left = cropRect.left - mediaPixelRect.left / mediaPixelRect.width() * cropRect.width();
            float right = cropRect.right + (mediaObject.getWidth() - mediaPixelRect.right) / mediaPixelRect.width() * cropRect.width();
            float top = cropRect.top - mediaPixelRect.top / mediaPixelRect.height() * cropRect.height();
            float bottom = cropRect.bottom + (mediaObject.getHeight() - mediaPixelRect.bottom) / mediaPixelRect.height() * cropRect.height();
            mShowRectF.set(left * mFrameRectF.width() + mFrameRectF.left,
                    top * mFrameRectF.height() + mFrameRectF.top,
                    right * mFrameRectF.width() + mFrameRectF.left,
                    bottom * mFrameRectF.height() + mFrameRectF.top);
        }

        // Everything above was computed unrotated; turn the result by the listener's angle about
        // its own center in pixels so the bounds match the rotated media on screen.
        if (angle != 0) {
            mShowRectF.set(mShowRectF.left * getWidth(), mShowRectF.top * getHeight(), mShowRectF.right * getWidth(), mShowRectF.bottom * getHeight());
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, mShowRectF.centerX(), mShowRectF.centerY());
            matrix.mapRect(mShowRectF, mShowRectF);

            mShowRectF.set(mShowRectF.left / getWidth(), mShowRectF.top / getHeight(), mShowRectF.right / getWidth(), mShowRectF.bottom / getHeight());
        }

        // Re-impose the media aspect by recomputing the height from the width, keeping the top
        // edge; e.g. a width of 1.0 on 1080x1920 with aspect 1.778 gives 1080 / 1.778 / 1920 =
        // 0.316 of the view height.
        if (Math.abs((mShowRectF.width() * getWidth()) / mShowRectF.height() / getHeight() - cropRectAsp) > 0.0001F) {
            float add = ((mShowRectF.width() * getWidth()) / cropRectAsp) / getHeight();
            mShowRectF.bottom = mShowRectF.top + add;
        }
        // Push the rectangle so it covers the frame before drawing and returning.
        restrictedArea();
        invalidate();
        // A copy, so the caller cannot change the view's state through it.
        return new RectF(mShowRectF);
    }

    /**
     * 设置阴影颜色
     *
     * @param color rgb色值
     */
    public void setShadowColor(int color) {
        // Dropping the tile makes onDraw rebuild it with the new color.
        mShadowColor = color;
        mBitmap = null;
        invalidate();
    }

    public void setControl(boolean isControl) {
        mIsControl = isControl;
    }

    /**
     * Re-centers the frame for a new aspect (0 means the view's own ratio) with the same fit as
     * init, then rescales mShowRectF so its width and height stay between the frame size and
     * SCALE_MAX view sizes, keeps it over the frame and notifies the listener.
     */
    public void setCropAsp(float asp) {
        int width = getWidth();
        int height = getHeight();
        float newAsp = width * 1.0F / height;
        if (asp != 0.0F) {
            newAsp = asp;
        }

        width -= SHRINK_WIDTH;
        height -= SHRINK_HEIGHT;

        float realWidth = width;
        float realHeight = height;
        if ((1.0F * realWidth / realHeight) > newAsp) {
            realWidth = realHeight * newAsp;
        } else {
            realHeight = realWidth / newAsp;
        }

        float halfWidth = realWidth / 2;
        float halfHeight = realHeight / 2;

        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;
        mSelectedRectF.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        //四边框位置
        mFrameRectF.set(mSelectedRectF.left / getWidth(), mSelectedRectF.top / getHeight(),
                mSelectedRectF.right / getWidth(), mSelectedRectF.bottom / getHeight());
        // SCALE_MAX is in view-size units, so the media may reach at most 10 view widths or
        // heights; scaling is uniform about the center, which keeps the aspect.
        if (mShowRectF.width() > SCALE_MAX) {
            float scale2 = SCALE_MAX / (mShowRectF.width());
            mMatrix.reset();
            mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
            mMatrix.mapRect(mShowRectF, mShowRectF);
        }
        if (mShowRectF.height() > SCALE_MAX) {
            float scale2 = SCALE_MAX / (mShowRectF.height());
            mMatrix.reset();
            mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
            mMatrix.mapRect(mShowRectF, mShowRectF);
        }

        // Grow uniformly until the media is at least as large as the frame on each axis; width is
        // handled first, then height, so the second step can only enlarge further.
        if (mShowRectF.width() < mFrameRectF.width()) {
            float scale2 = mFrameRectF.width() / (mShowRectF.width());
            mMatrix.reset();
            mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
            mMatrix.mapRect(mShowRectF, mShowRectF);
        }
        if (mShowRectF.height() < mFrameRectF.height()) {
            float scale2 = mFrameRectF.height() / (mShowRectF.height());
            mMatrix.reset();
            mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
            mMatrix.mapRect(mShowRectF, mShowRectF);
        }
        restrictedArea();
        mListener.onChange(mShowRectF);
        invalidate();
    }

    /**
     * Inverse of init: converts mShowRectF and the frame into {cropRect, trimRect}, either of
     * which may be null. The crop rectangle places the media inside the frame in frame fractions;
     * the trim rectangle places the frame inside the media in media fractions.
     */
    public RectF[] getCropRectF() {
        RectF showRectF;
        RectF cropRectF = null;
        RectF mediaRectF = null;
        int angle = mListener.getAngle();
        // Undo the display rotation so the comparison with the frame happens in unrotated axes.
        if (angle != 0) {
            showRectF = new RectF(mShowRectF.left * getWidth(), mShowRectF.top * getHeight(), mShowRectF.right * getWidth(), mShowRectF.bottom * getHeight());
            Matrix matrix = new Matrix();
            matrix.postRotate(-angle, showRectF.centerX(), showRectF.centerY());
            matrix.mapRect(showRectF, showRectF);
            showRectF.set(showRectF.left / getWidth(), showRectF.top / getHeight(), showRectF.right / getWidth(), showRectF.bottom / getHeight());
        } else {
            showRectF = new RectF(mShowRectF);
        }

        // Media strictly covers the frame on all four sides, so only a trim is produced and its
        // fractions lie inside 0..1; e.g. media spanning 0..1 horizontally with the frame at
        // 0.25..0.75 gives 0.25..0.75.
        if (showRectF.left < mFrameRectF.left && showRectF.right > mFrameRectF.right && showRectF.top < mFrameRectF.top && showRectF.bottom > mFrameRectF.bottom) {
            cropRectF = null;
            //不可能为空
            mediaRectF = new RectF((mFrameRectF.left - showRectF.left) / showRectF.width(),
                    (mFrameRectF.top - showRectF.top) / showRectF.height(),
                    (mFrameRectF.right - showRectF.left) / showRectF.width(),
                    (mFrameRectF.bottom - showRectF.top) / showRectF.height());
        } else if (showRectF.left > mFrameRectF.left && showRectF.right < mFrameRectF.right
                && showRectF.top > mFrameRectF.top && showRectF.bottom < mFrameRectF.bottom) {
            // Media strictly inside the frame on all four sides: only its position within the
            // frame is produced.
            cropRectF = new RectF((showRectF.left - mFrameRectF.left) / mFrameRectF.width(),
                    (showRectF.top - mFrameRectF.top) / mFrameRectF.height(),
                    (showRectF.right - mFrameRectF.left) / mFrameRectF.width(),
                    (showRectF.bottom - mFrameRectF.top) / mFrameRectF.height());
            mediaRectF = null;
        } else {
            // Mixed or touching edges: both rectangles are produced and each coordinate is clamped
            // to 0..1, so the trim covers only the part of the media inside the frame and the crop
            // only the part of the frame the media occupies.
            mediaRectF = new RectF((mFrameRectF.left - showRectF.left) / showRectF.width(),
                    (mFrameRectF.top - showRectF.top) / showRectF.height(),
                    (mFrameRectF.right - showRectF.left) / showRectF.width(),
                    (mFrameRectF.bottom - showRectF.top) / showRectF.height());
            if (mediaRectF.left < 0) {
                mediaRectF.left = 0F;
            } else if (mediaRectF.left > 1F) {
                mediaRectF.left = 1F;
            }
            if (mediaRectF.right < 0) {
                mediaRectF.right = 0F;
            } else if (mediaRectF.right > 1F) {
                mediaRectF.right = 1F;
            }
            if (mediaRectF.top < 0) {
                mediaRectF.top = 0F;
            } else if (mediaRectF.top > 1F) {
                mediaRectF.top = 1F;
            }
            if (mediaRectF.bottom < 0) {
                mediaRectF.bottom = 0F;
            } else if (mediaRectF.bottom > 1F) {
                mediaRectF.bottom = 1F;
            }

            cropRectF = new RectF((showRectF.left - mFrameRectF.left) / mFrameRectF.width(),
                    (showRectF.top - mFrameRectF.top) / mFrameRectF.height(),
                    (showRectF.right - mFrameRectF.left) / mFrameRectF.width(),
                    (showRectF.bottom - mFrameRectF.top) / mFrameRectF.height());

            if (cropRectF.left < 0) {
                cropRectF.left = 0F;
            } else if (cropRectF.left > 1F) {
                cropRectF.left = 1F;
            }
            if (cropRectF.right < 0) {
                cropRectF.right = 0F;
            } else if (cropRectF.right > 1F) {
                cropRectF.right = 1F;
            }
            if (cropRectF.top < 0) {
                cropRectF.top = 0F;
            } else if (cropRectF.top > 1F) {
                cropRectF.top = 1F;
            }
            if (cropRectF.bottom < 0) {
                cropRectF.bottom = 0F;
            } else if (cropRectF.bottom > 1F) {
                cropRectF.bottom = 1F;
            }

        }

        // Re-apply the rotation: the crop rectangle is rotated in frame pixels and, for a quarter
        // turn, shifted and normalized with width and height swapped, the reverse of the steps
        // init uses to read it back.
        if (angle != 0) {
            if (cropRectF != null) {
                float realW = mFrameRectF.width() * getWidth();
                float realH = mFrameRectF.height() * getHeight();
                cropRectF.set(cropRectF.left * realW, cropRectF.top * realH, cropRectF.right * realW, cropRectF.bottom * realH);
                Matrix matrix = new Matrix();
                matrix.postRotate(angle, realW / 2, realH / 2);
                matrix.mapRect(cropRectF, cropRectF);

                if (angle % 180 != 0) {
                    cropRectF.offset(realH / 2 - realW / 2, realW / 2 - realH / 2);
                    cropRectF.set(cropRectF.left / realH, cropRectF.top / realW, cropRectF.right / realH, cropRectF.bottom / realW);
                } else {
                    cropRectF.set(cropRectF.left / realW, cropRectF.top / realH, cropRectF.right / realW, cropRectF.bottom / realH);
                }
            }

            // The trim rectangle is scaled by the media size with axes swapped for a quarter turn,
            // rotated about its center, shifted back into width x height space and divided by the
            // unswapped media size.
            if (mediaRectF != null) {
                int[] rectInfo = mListener.getMediaSize();
                if (angle % 180 == 0) {
                    mediaRectF.set(mediaRectF.left * rectInfo[0], mediaRectF.top * rectInfo[1],
                            mediaRectF.right * rectInfo[0], mediaRectF.bottom * rectInfo[1]);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle, rectInfo[0] / 2F, rectInfo[1] / 2F);
                    matrix.mapRect(mediaRectF, mediaRectF);
                } else {
                    mediaRectF.set(mediaRectF.left * rectInfo[1], mediaRectF.top * rectInfo[0],
                            mediaRectF.right * rectInfo[1], mediaRectF.bottom * rectInfo[0]);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle, rectInfo[1] / 2F, rectInfo[0] / 2F);
                    matrix.mapRect(mediaRectF, mediaRectF);
                    mediaRectF.offset(rectInfo[0] / 2F - rectInfo[1] / 2F, rectInfo[1] / 2F - rectInfo[0] / 2F);
                }

                mediaRectF.set(mediaRectF.left / rectInfo[0], mediaRectF.top / rectInfo[1],
                        mediaRectF.right / rectInfo[0], mediaRectF.bottom / rectInfo[1]);
            }
        }

        // Index 0 is the crop rectangle, index 1 the trim rectangle.
        return new RectF[]{cropRectF, mediaRectF};
    }

    public void setFree(boolean free) {
        mIsFree = free;
        invalidate();
    }

    public void setListener(OnProportionalListener listener) {
        mListener = listener;
    }

    /**
     * Draws the shadow over the whole view, clears it inside the selection, outlines the selection
     * and, in free mode, draws the corner handles and records their rectangles for hit testing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 200x200 tiles are created lazily and stretched to any size; for a flat fill their
        // resolution does not matter.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmap);
            c.drawColor(mShadowColor);
        }
        if (mBitmapMask == null) {
            mBitmapMask = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmapMask);
            c.drawColor(0XFF000000);
        }
        mShadowRectF.set(0, 0, getWidth(), getHeight());

        canvas.drawBitmap(mBitmap, null, mShadowRectF, mShadowPaint);
        // The transfer mode is set only for the mask draw and cleared afterwards, because the same
        // paint draws the shadow on the next frame.
        mShadowPaint.setXfermode(mXcode);
        canvas.drawBitmap(mBitmapMask, null, mSelectedRectF, mShadowPaint);
        mShadowPaint.setXfermode(null);
        canvas.drawRoundRect(mSelectedRectF, ARC, ARC, mSelectedPaint);

        if (mIsFree) {
            //绘制四个角
            mTLRectF.set(mSelectedRectF.left - mBitmapW, mSelectedRectF.top - mBitmapH, mSelectedRectF.left + mBitmapW, mSelectedRectF.top + mBitmapH);
            canvas.drawBitmap(mCropIndicators[0], null, mTLRectF, null);

            mTRRectF.set(mSelectedRectF.right - mBitmapW, mSelectedRectF.top - mBitmapH, mSelectedRectF.right + mBitmapW, mSelectedRectF.top + mBitmapH);
            canvas.drawBitmap(mCropIndicators[1], null, mTRRectF, null);

            mBLRectF.set(mSelectedRectF.left - mBitmapW, mSelectedRectF.bottom - mBitmapH, mSelectedRectF.left + mBitmapW, mSelectedRectF.bottom + mBitmapH);
            canvas.drawBitmap(mCropIndicators[2], null, mBLRectF, null);

            mBRRectF.set(mSelectedRectF.right - mBitmapW, mSelectedRectF.bottom - mBitmapH, mSelectedRectF.right + mBitmapW, mSelectedRectF.bottom + mBitmapH);
            canvas.drawBitmap(mCropIndicators[3], null, mBRRectF, null);
        }
    }

    /**
     * Routes input by pointer count: two fingers pinch-zoom the media, one finger pans it or drags
     * a corner handle in free mode. Returns false while there is no listener or control is off, so
     * the view then does not consume touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || !mIsControl) {
            return false;
        }
        // Runs first so onDown has set the down point, the snapshot and the grabbed handle before
        // the switch below reads them.
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        int touchCount = event.getPointerCount();
        if (touchCount == 2) {
            //双指触摸
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                mTwoPoint = true;
                mTemporaryShowRectF.set(mShowRectF);
                mStartLen = getDistance(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // E.g. fingers moving from 300 px to 450 px apart scale the snapshot by 1.5 about
                // its center.
                double endLen = getDistance(event);
                float scale = (float) (endLen / mStartLen);
                mMatrix.reset();
                mMatrix.postScale(scale, scale, mTemporaryShowRectF.centerX(), mTemporaryShowRectF.centerY());
                mMatrix.mapRect(mShowRectF, mTemporaryShowRectF);

                // Same size limits as setCropAsp: at most SCALE_MAX view sizes and at least the
                // frame size.
                if (mShowRectF.width() > SCALE_MAX) {
                    float scale2 = SCALE_MAX / (mShowRectF.width());
                    mMatrix.reset();
                    mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
                    mMatrix.mapRect(mShowRectF, mShowRectF);
                }
                if (mShowRectF.height() > SCALE_MAX) {
                    float scale2 = SCALE_MAX / (mShowRectF.height());
                    mMatrix.reset();
                    mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
                    mMatrix.mapRect(mShowRectF, mShowRectF);
                }

                if (mShowRectF.width() < mFrameRectF.width()) {
                    float scale2 = mFrameRectF.width() / (mShowRectF.width());
                    mMatrix.reset();
                    mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
                    mMatrix.mapRect(mShowRectF, mShowRectF);
                }
                if (mShowRectF.height() < mFrameRectF.height()) {
                    float scale2 = mFrameRectF.height() / (mShowRectF.height());
                    mMatrix.reset();
                    mMatrix.postScale(scale2, scale2, mShowRectF.centerX(), mShowRectF.centerY());
                    mMatrix.mapRect(mShowRectF, mShowRectF);
                }
                restrictedArea();
                mListener.onChange(mShowRectF);
            }
            // Two-finger events, including a lifting second finger, are always consumed.
            return true;
        } else if (touchCount == 1) {
            //单指触摸

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A new gesture re-enables single-finger panning after a pinch.
                    mTwoPoint = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The finger left after a pinch must not pan until the next down.
                    if (mTwoPoint) {
                        return false;
                    }
                    // Offset since the down point in view fractions, e.g. 108 px to the right on a
                    // 1080 px view is 0.1.
                    float x = (event.getX() - mDownX) / getWidth();
                    float y = (event.getY() - mDownY) / getHeight();
                    // Corner drag: the two edges meeting at the grabbed corner move by the offset,
                    // starting from mFrameRectF, the frame before this drag.
                    if (mIsFree && mTypeCropIndicator != 0) {
                        if (mTypeCropIndicator == 1) {
                            mSelectedRectF.set((mFrameRectF.left + x) * getWidth(), (mFrameRectF.top + y) * getHeight(), mFrameRectF.right * getWidth(), mFrameRectF.bottom * getHeight());
                            // Keep the frame at least MIN_VALUE pixels on each side by stopping
                            // the moved edge short of the fixed one.
                            if (mSelectedRectF.left >= mSelectedRectF.right - MIN_VALUE) {
                                mSelectedRectF.left = mSelectedRectF.right - MIN_VALUE;
                            }
                            if (mSelectedRectF.top >= mSelectedRectF.bottom - MIN_VALUE) {
                                mSelectedRectF.top = mSelectedRectF.bottom - MIN_VALUE;
                            }
                        } else if (mTypeCropIndicator == 2) {
                            mSelectedRectF.set(mFrameRectF.left * getWidth(), (mFrameRectF.top + y) * getHeight(), (mFrameRectF.right + x) * getWidth(), mFrameRectF.bottom * getHeight());
                            if (mSelectedRectF.right <= mSelectedRectF.left + MIN_VALUE) {
                                mSelectedRectF.right = mSelectedRectF.left + MIN_VALUE;
                            }
                            if (mSelectedRectF.top >= mSelectedRectF.bottom - MIN_VALUE) {
                                mSelectedRectF.top = mSelectedRectF.bottom - MIN_VALUE;
                            }
                        } else if (mTypeCropIndicator == 3) {
                            mSelectedRectF.set((mFrameRectF.left + x) * getWidth(), mFrameRectF.top * getHeight(), mFrameRectF.right * getWidth(), (mFrameRectF.bottom + y) * getHeight());
                            if (mSelectedRectF.left >= mSelectedRectF.right - MIN_VALUE) {
                                mSelectedRectF.left = mSelectedRectF.right - MIN_VALUE;
                            }
                            if (mSelectedRectF.bottom <= mSelectedRectF.top + MIN_VALUE) {
                                mSelectedRectF.bottom = mSelectedRectF.top + MIN_VALUE;
                            }
                        } else if (mTypeCropIndicator == 4) {
                            mSelectedRectF.set(mFrameRectF.left * getWidth(), mFrameRectF.top * getHeight(), (mFrameRectF.right + x) * getWidth(), (mFrameRectF.bottom + y) * getHeight());
                            if (mSelectedRectF.right <= mSelectedRectF.left + MIN_VALUE) {
                                mSelectedRectF.right = mSelectedRectF.left + MIN_VALUE;
                            }
                            if (mSelectedRectF.bottom <= mSelectedRectF.top + MIN_VALUE) {
                                mSelectedRectF.bottom = mSelectedRectF.top + MIN_VALUE;
                            }
                        }
                        // The media does not move during a corner drag; only the frame is redrawn.
                        invalidate();
                        return true;
                    }
                    // Pan: rebuild from the down-time snapshot plus the total offset, then keep it
                    // over the frame.
                    mShowRectF.set(mTemporaryShowRectF);
                    mShowRectF.offset(x, y);

                    restrictedArea();
                    mListener.onChange(mShowRectF);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    // Release after a corner drag: adopt the dragged frame's aspect, which
                    // re-centers and resizes the frame, then move and scale the media so the
                    // content under the dragged frame sits under the new one.
                    if (mTypeCropIndicator != 0) {
                        mTemporaryRectF.set(mSelectedRectF);
                        // Snapshot taken before setCropAsp, which clamps, moves and reports
                        // mShowRectF itself; the mapping below starts from this snapshot, so those
                        // adjustments are replaced.
                        mTemporaryShowRectF.set(mShowRectF);
                        float asp = mSelectedRectF.width() / mSelectedRectF.height();
                        setCropAsp(asp);
                        // Both frames share one aspect, so the width ratio is the uniform scale;
                        // e.g. a 500 px frame re-centered at 1000 px doubles the media about the
                        // old frame's center, then shifts it by the center move, all in view
                        // fractions.
                        float scale = mSelectedRectF.width() / mTemporaryRectF.width();
                        float f = mTemporaryRectF.centerX() / getWidth();
                        float p = mTemporaryRectF.centerY() / getHeight();

                        float x = (mSelectedRectF.centerX() - mTemporaryRectF.centerX()) / getWidth();
                        float y = (mSelectedRectF.centerY() - mTemporaryRectF.centerY()) / getHeight();

                        mMatrix.reset();
                        mMatrix.postScale(scale, scale, f, p);
                        mMatrix.postTranslate(x, y);
                        mMatrix.mapRect(mShowRectF, mTemporaryShowRectF);
                        restrictedArea();
                        // Reports the new aspect, then the final media bounds; setCropAsp has
                        // already sent an intermediate onChange.
                        mListener.onAsp(asp);
                        mListener.onChange(mShowRectF);
                        invalidate();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * onChange receives mShowRectF itself in view fractions, not a copy; getAngle is the media
     * rotation in degrees; getMediaSize returns the width then the height.
     */
    public interface OnProportionalListener {
        void onChange(RectF rectF);

        /**
         * Called on release of a corner drag with the new frame width-to-height ratio.
         */
        void onAsp(float asp);

        /**
         * 触摸回调
         */
        void onDown();

        int getAngle();

        int[] getMediaSize();
    }


    /**
     * Shifts mShowRectF, without resizing it, so it reaches the frame's edges. For 90 or 270
     * degrees the on-screen bounds have width and height swapped, so the rectangle is turned a
     * quarter about its center, corrected and turned back; only the shift survives that round
     * trip.
     */
    private void restrictedArea() {
        if (mListener.getAngle() % 180 != 0) {
            RectF temp = new RectF(mShowRectF.left * getWidth(), mShowRectF.top * getHeight(),
                    mShowRectF.right * getWidth(), mShowRectF.bottom * getHeight());
            Matrix matrix = new Matrix();
            matrix.postRotate(90, temp.centerX(), temp.centerY());
            matrix.mapRect(temp, temp);
            temp.set(temp.left / getWidth(), temp.top / getHeight(), temp.right / getWidth(), temp.bottom / getHeight());
            boolean isChange = false;
            // Only one side per axis is corrected per call, left checked before right and top
            // before bottom.
            if (temp.left > mFrameRectF.left) {
                temp.offset(mFrameRectF.left - temp.left, 0F);
                isChange = true;
            } else if (temp.right < mFrameRectF.right) {
                temp.offset(mFrameRectF.right - temp.right, 0F);
                isChange = true;
            }
            if (temp.top > mFrameRectF.top) {
                temp.offset(0F, mFrameRectF.top - temp.top);
                isChange = true;
            } else if (temp.bottom < mFrameRectF.bottom) {
                temp.offset(0F, mFrameRectF.bottom - temp.bottom);
                isChange = true;
            }
            if (isChange) {
                temp.set(temp.left * getWidth(), temp.top * getHeight(), temp.right * getWidth(), temp.bottom * getHeight());
                matrix.reset();
                matrix.postRotate(-90, temp.centerX(), temp.centerY());
                matrix.mapRect(temp, temp);
                mShowRectF.set(temp.left / getWidth(), temp.top / getHeight(), temp.right / getWidth(), temp.bottom / getHeight());
            }
        } else {
            if (mShowRectF.left > mFrameRectF.left) {
                mShowRectF.offset(mFrameRectF.left - mShowRectF.left, 0F);
            } else if (mShowRectF.right < mFrameRectF.right) {
                mShowRectF.offset(mFrameRectF.right - mShowRectF.right, 0F);
            }
            if (mShowRectF.top > mFrameRectF.top) {
                mShowRectF.offset(0F, mFrameRectF.top - mShowRectF.top);
            } else if (mShowRectF.bottom < mFrameRectF.bottom) {
                mShowRectF.offset(0F, mFrameRectF.bottom - mShowRectF.bottom);
            }
        }
    }

    /**
     * 计算两个触摸点的距离
     */
    private double getDistance(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int index0 = 0;

        int index1 = 1;
        // Returns mStartLen when fewer than two pointers exist, which makes the pinch scale 1.
        if (index0 >= pointerCount || index1 >= pointerCount) {
            return mStartLen;
        }

        // Coordinates are truncated to whole pixels before the distance is taken.
        int x = Math.abs((int) event.getX(index0) - (int) event.getX(index1));
        int y = Math.abs((int) event.getY(index0) - (int) event.getY(index1));

        return Math.sqrt(x * x + y * y);
    }

    private boolean isContains(RectF rect, float x, float y) {
        float[] f = new float[2];
        f[0] = x;
        f[1] = y;
        return rect.contains(f[0], f[1]);
    }


    /**
     * Only onDown is handled: it records the down point, snapshots mShowRectF for panning, tells
     * the listener a touch began and picks which corner handle, if any, the finger landed on.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mDownX = e.getX();
            mDownY = e.getY();

            mTemporaryShowRectF.set(mShowRectF);
            mListener.onDown();
            // Reset first so a touch outside all handles, or any touch outside free mode, pans
            // instead of resizing.
            mTypeCropIndicator = 0;
            if (mIsFree) {
                // Tested in top-left, top-right, bottom-left, bottom-right order; where handles
                // overlap on a small frame the earlier one wins.
                if (isContains(mTLRectF, mDownX, mDownY)) {
                    mTypeCropIndicator = 1;
                } else if (isContains(mTRRectF, mDownX, mDownY)) {
                    mTypeCropIndicator = 2;
                } else if (isContains(mBLRectF, mDownX, mDownY)) {
                    mTypeCropIndicator = 3;
                } else if (isContains(mBRRectF, mDownX, mDownY)) {
                    mTypeCropIndicator = 4;
                }
            }
            return true;
        }
    }
}
