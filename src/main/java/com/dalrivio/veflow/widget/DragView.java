/*
 * Draws a selection frame around an item rectangle held in view coordinates, rotated by an angle,
 * and turns touch gestures into moves, scaling, rotation and button taps that it reports to an
 * OnDragListener. Gestures act on mShowRect, which is the live state. Each gesture first copies
 * mShowRect into tempRectF, then recomputes mShowRect from that copy so rounding errors do not
 * build up. Snapping to a multiple of 90° or to the container size sets correctAngle, and a
 * delayed MSG_ANGLE clears it again. A -1000 sentinel in downPoint or prePointF tells the next
 * move to take fresh starting values.
 */
package com.dalrivio.veflow.widget;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.veflow.R;
import com.dalrivio.veflow.bean.info.AreaInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class DragView extends View {

    /**
     * Used only by limitSize, as factors of the listener's width and height, to clamp the item's
     * size during gestures and setData.
     */
    private static final float MAX_SCALE = 30000f;//最大缩放比例
    private static final float MIN_SCALE = 0.001f;//最小缩放比例

    /**
     * This and LIMIT_MAX_SIDE change only the drawn frame (mFrameRect), never mShowRect, so a tiny
     * or huge item still gets a usable frame.
     */
    private static final float LIMIT_MIN_SIDE = 30;//绘制边框时短边的最小长度
    private static final float LIMIT_MAX_SIDE = 2560;//绘制边框时长边的最大长度
    /**
     * Inset margins in pixels used by limitArea in mode 0 to build mLimitRectF, the box the item's
     * centre must stay inside.
     */
    private static final float LIMIT_TB = 20;
    private static final float LIMIT_LR = 20;
    /**
     * A two-finger twist must pass this many degrees before it starts to rotate, so small wobbles
     * while pinching do not change the angle.
     */
    private static final int ANGLE_ENABLED = 30;// 双指旋转开始生效的角度阈值

    /**
     * What value of the Handler message that clears correctAngle 500 ms after a snap.
     */
    private static final int MSG_ANGLE = 22;// 结束角度纠正的消息

    /**
     * Kept in [0, 360) by setData and by the touch paths; setAngle stores the value exactly as
     * given.
     */
    private float mAngle = 0;//角度
    /**
     * Scratch matrix shared by drawFrame, isContains and the gesture code; every user resets it
     * before use, so no state carries over between uses.
     */
    private Matrix mMatrix;
    private Paint mPaint;
    private Paint mDottedLinePaint;//虚线画笔
    /**
     * The host supplies the container size through getWidth and getHeight, and that size bounds
     * movement and snapping. onRectChange receives the live mShowRect after every change; its
     * return value is read only on the pan path.
     */
    public interface OnDragListener {
        float getWidth();

        float getHeight();

        boolean onRectChange(RectF rect, float angle);

        void onTouchDown();

        void onTouchUp();

        void onDelete();

        void onAlign(int align);

        void onEdit();

        void onClick(boolean isItemClick, float x, float y);

        void onClickOther(int index);
    }

    private OnDragListener mListener;
    /**
     * The item rectangle in unrotated view coordinates. The listener receives this same instance,
     * and getShowRect returns it too.
     */
    private RectF mShowRect;
    /**
     * Derived in drawFrame from mShowRect, scaled about the same centre. Tap handling reads the
     * value from the last draw.
     */
    private RectF mFrameRect;
    private boolean mShowAngle = false;
    private Paint mTextPain;
    /**
     * Alignment index, cycled 0 → 1 → 2 → 0 on each tap of the align button; it picks the left,
     * middle or right icon.
     */
    private int mTextAlign = 1;
    /**
     * Touches are handled only while this is false (see onTouchEvent).
     */
    private boolean mIsControl = true;//是否处于可操作状态
    private boolean mIsRotation = false;//是否展示旋转
    private boolean mIsDelete = false;//是否展示删除
    private boolean mIsAlign = false;//是否展示对齐
    private boolean mIsEdit = false;//是否展示编辑

    private Bitmap mRotationImgBtn = null;//调整角度的图标
    private Bitmap mDeleteBitmap = null;// 删除图标
    private Bitmap mAlignBitmap = null;// 对齐图标
    private Bitmap mEditBitmap = null;//编辑图标
    /**
     * Hit boxes for the corner buttons, in the frame's unrotated coordinates. They are refreshed
     * on every draw and set to empty when the button is hidden. An empty RectF never contains a
     * point, so a hidden button cannot be hit.
     */
    private final RectF mRotationRectF = new RectF();
    private final RectF mDelRectF = new RectF();
    private final RectF mAlignRectF = new RectF();
    private final RectF mEditRectF = new RectF();
    /**
     * Filled lazily by the first mode-0 limitArea call and never refreshed after that.
     */
    private final RectF mLimitRectF = new RectF();
    private Context mContext;
    private DashPathEffect mEffect;
    private boolean mEnabledAngle = true;
    private boolean mEnabledProportion = false;
    private boolean mIsOtherShow = false;
    private final RectF mOtherAreaRectF = new RectF();
    /**
     * Sub-areas drawn inside the frame. Each AreaInfo rect is read as fractions of the frame's
     * width and height, and it carries its own extra angle.
     */
    private final ArrayList<AreaInfo> mAreaList = new ArrayList<>();
    /**
     * Index of the highlighted sub-area; -1 means none.
     */
    private int mOtherIndex = -1;

    private Bitmap mAvatarBitmap, mLikeBitmap, mCommentBitmap, mShareBitmap, mMusicBitmap, mInfoBitmap;

    /**
     * Layout of the 9:16 guide overlay. drawArea computes it once, on its first visible draw, from
     * the view size at that time.
     */
    private final RectF mAvatarRectF = new RectF();
    private final RectF mLikeRectF = new RectF();
    private final RectF mCommentRectF = new RectF();
    private final RectF mShareRectF = new RectF();
    private final RectF mMusicRectF = new RectF();
    private final RectF mDescRectF = new RectF();
    private boolean mHideSuggestion = false;
    private boolean mDashed = false;
    private boolean mIsLimitArea = true;
    /**
     * 1 keeps at least part of the item on screen; any other value keeps the item's centre inside
     * mLimitRectF.
     */
    private int mLimitAreaMode = 0;
    private int mMainColor = Color.WHITE;
    private boolean mIsHideTrisectionLine = true;

    /**
     * Both constructors go through init. Field initialisers such as mHandler run before it.
     */
    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * Creates the paints and decodes every icon bitmap once, up front, so drawing does no decoding
     * apart from the align icon swap.
     */
    private void init(Context context) {
        mContext = context;
        mShowRect = new RectF();
        mFrameRect = new RectF();
        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);


        mTextPain = new Paint();
        mTextPain.setAntiAlias(true);
        mTextPain.setColor(Color.WHITE);
        mTextPain.setTextAlign(Paint.Align.CENTER);
        mTextPain.setTextSize(CoreUtils.dip2px(mContext, 16f));

        mMainColor = ContextCompat.getColor(context,R.color.flow_main);

        mDottedLinePaint = new Paint();
        mDottedLinePaint.setAntiAlias(true);
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(Color.WHITE);
        mDottedLinePaint.setStrokeWidth(2);
        // Sub-area outlines use a 10 px dash with a 5 px gap, plus a slight grey shadow so they
        // stay visible on light content.
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{10,5},0));//绘制虚线
        mDottedLinePaint.setShadowLayer(1, 1, 1, Color.GRAY);

        mRotationImgBtn = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_controller);
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_delete);
        mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
        mEditBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_edit);

        // Dash pattern used for the main frame when dashed, and for the trisection lines.
        mEffect = new DashPathEffect(new float[]{13, 6}, 0);

        mAvatarBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_avatar);
        mLikeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_like);
        mCommentBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_comment);
        mShareBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_share);
        mMusicBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_music);
        mInfoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flow_ic_area_desc);
    }

    /**
     * Neither this nor setOtherAreaList redraws; the change shows on the next invalidate.
     */
    public void setOtherShow(boolean show){
        mIsOtherShow = show;
    }

    /**
     * Copies the entries into the view's own list. A null list simply leaves it empty.
     */
    public void setOtherAreaList(ArrayList<AreaInfo> list){
        mAreaList.clear();
        if(list != null){
            mAreaList.addAll(list);
        }
    }

    /**
     * Redraws at once so the highlight colour moves to the new index.
     */
    public void setOtherIndex(int index){
        mOtherIndex = index;
        invalidate();
    }

    public void setEnabledAngle(boolean enabled) {
        mEnabledAngle = enabled;
    }

    /**
     * Syncs the item from outside. The rect is copied only when its centre or size differs and
     * both sides are non-zero. A non-null rect always runs limitSize, which reads the listener's
     * size, so a listener must be set first. Java % keeps the sign: -30 becomes 330, 400 becomes
     * 40, but -400 stays -40. Only a rect change triggers a redraw; a change of angle alone waits
     * for the next invalidate.
     */
    public void setData(RectF showRect,float angle) {
        boolean isChange = false;
        if(showRect != null){
            if( mShowRect.centerX() != showRect.centerX()||mShowRect.centerY()!=showRect.centerY()||
                    mShowRect.width() != showRect.width() ||mShowRect.height()!=showRect.height()){
                isChange = true;
                if(showRect.width() != 0 && showRect.height() != 0){
                    mShowRect.set(showRect);
                }
            }
            limitSize(false);
        }
        mAngle = (angle + 360) % 360;
        if(isChange){
            invalidate();
        }
    }
    /**
     * Returns the live rect, not a copy; changing it moves the item without a redraw.
     */
    public RectF getShowRect(){
        return mShowRect;
    }
    /**
     * Unlike setData, this sets the rect without any size or area limits and always redraws.
     */
    public void setShowRect(RectF rect) {
        if(rect != null){
            mShowRect.set(rect);
        }
        invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
        invalidate();
    }

    /**
     * Java % on a negative value stays negative, so setAlign(-1) stores -1 and shows the right
     * icon. The next tap then moves it to 0.
     */
    public void setAlign(int align){
        mTextAlign = align%3;
        if(mTextAlign == 0){
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_left);
        }else if(mTextAlign == 1){
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
        }else {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_right);
        }
        invalidate();
    }

    public void setDashed(boolean dashed){
        mDashed = dashed;
        invalidate();
    }

    public void setShowAngle(boolean showAngle) {
        this.mShowAngle = showAngle;
    }

    public void setHideTrisectionLine(boolean hide){
        mIsHideTrisectionLine = hide;
    }

    public void setHideSuggestion(boolean hide){
        mHideSuggestion = hide;
    }

    /**
     * Draws nothing while the item has no width, for example after reset(). Otherwise it draws the
     * guide overlay first, so the frame sits on top. The angle label is rounded to whole degrees
     * and placed 130 px from the top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mShowRect.width() <= 0) {
            return;
        }
        drawArea(canvas);
        drawFrame(canvas);
        if (mShowAngle) {
            canvas.drawText(String.format(Locale.CHINA, "%.0f°", mAngle), getWidth() / 2f, 130, mTextPain);
        }
    }

    /**
     * Picks a display scale from the item's long and short sides. For a 200×10 item the short side
     * 10 is below 30, so scale = 3 and the frame is 600×30 about the same centre. For 3000×500 the
     * long side is over 2560, so scale ≈ 0.853. The canvas is then rotated by mAngle about the
     * frame centre, so everything below, hit boxes included, is laid out in unrotated frame
     * coordinates.
     */
    private void drawFrame(Canvas canvas){
        float scale = 1;
        if (mShowRect.width() > mShowRect.height()) {
            if (mShowRect.height() < LIMIT_MIN_SIDE) {
                scale = LIMIT_MIN_SIDE / mShowRect.height();
            } else if (mShowRect.width() > LIMIT_MAX_SIDE) {
                scale = LIMIT_MAX_SIDE / mShowRect.width();
            }
        } else {
            if (mShowRect.width() < LIMIT_MIN_SIDE) {
                scale = LIMIT_MIN_SIDE / mShowRect.width();
            } else if (mShowRect.height() > LIMIT_MAX_SIDE) {
                scale = LIMIT_MAX_SIDE / mShowRect.height();
            }
        }
        // Scaling about the item's own centre keeps mFrameRect centred where mShowRect is, and
        // isContains relies on that.
        mMatrix.reset();
        mMatrix.postScale(scale, scale,mShowRect.centerX(), mShowRect.centerY());
        mMatrix.mapRect(mFrameRect,mShowRect);

        float centerX = mFrameRect.centerX();
        float centerY = mFrameRect.centerY();


        mMatrix.reset();
        mMatrix.postRotate(mAngle, centerX, centerY);

        canvas.save();
        canvas.concat(mMatrix);

        // The dash effect is set on the shared frame paint only when mDashed is on.
        if(mDashed){
            mPaint.setPathEffect(mEffect);
        }
        canvas.drawRect(mFrameRect, mPaint);

        // Sub-areas replace the trisection lines; the two are never drawn together.
        if(mIsOtherShow && mAreaList.size() > 0){
            for (int i = 0; i < mAreaList.size(); i++) {
                AreaInfo info = mAreaList.get(i);
                // Each area saves and restores the canvas, so its own rotation does not add up
                // across the loop and does not leak into the buttons.
                int count = canvas.save();
                if(i == mOtherIndex){
                    mDottedLinePaint.setColor(mMainColor);
                }else {
                    mDottedLinePaint.setColor(Color.WHITE);
                }
                //区域按未旋转的frameRect换算
                mOtherAreaRectF.set(mFrameRect.left + info.getRectF().left * mFrameRect.width(),mFrameRect.top + info.getRectF().top * mFrameRect.height(),
                        mFrameRect.left + info.getRectF().right * mFrameRect.width(), mFrameRect.top + info.getRectF().bottom * mFrameRect.height());

                //矩形需要加上区域自身的角度
                mMatrix.reset();
                // Rotates by the area's own angle about the frame centre, on top of the frame
                // rotation already on the canvas.
                mMatrix.postRotate(info.getAngle(), mFrameRect.centerX(), mFrameRect.centerY());
                canvas.concat(mMatrix);

                mMatrix.reset();
                mMatrix.postScale(scale, scale,mShowRect.centerX(), mShowRect.centerY());
                mMatrix.mapRect(mOtherAreaRectF,mOtherAreaRectF);
                canvas.drawRect(mOtherAreaRectF,mDottedLinePaint);

                canvas.restoreToCount(count);
            }
        }else if(!mIsHideTrisectionLine) {//需要展示三分线

            mPaint.setPathEffect(mEffect);
            //绘制三等分线
            float w = mFrameRect.width() / 3;
            // Thirds of the frame: two vertical and two horizontal lines. The paint's path effect
            // is cleared afterwards, so the buttons and the next frame draw without the dashes
            // added here.
            float h = mFrameRect.height() / 3;
            canvas.drawLine(w + mFrameRect.left, mFrameRect.top, w + mFrameRect.left, mFrameRect.bottom, mPaint);
            canvas.drawLine(w * 2 + mFrameRect.left, mFrameRect.top, w * 2 + mFrameRect.left, mFrameRect.bottom, mPaint);
            canvas.drawLine(mFrameRect.left, h + mFrameRect.top, mFrameRect.right, h + mFrameRect.top, mPaint);
            canvas.drawLine(mFrameRect.left, h * 2 + mFrameRect.top, mFrameRect.right, h * 2 + mFrameRect.top, mPaint);

            mPaint.setPathEffect(null);
        }

        // Each button bitmap is centred on a frame corner: rotation at bottom-right, delete at
        // top-left, align at bottom-left, edit at top-right. Its hit box is stored in the same
        // coordinates that touch handling later maps into.
        if (mIsRotation) {
            mRotationRectF.set(mFrameRect.right - mRotationImgBtn.getWidth() / 2f, mFrameRect.bottom - mRotationImgBtn.getHeight() / 2f,
                    mFrameRect.right + mRotationImgBtn.getWidth() / 2f, mFrameRect.bottom + mRotationImgBtn.getWidth() / 2f);
            canvas.drawBitmap(mRotationImgBtn, null, mRotationRectF, null);
        } else {
            mRotationRectF.set(0, 0, 0, 0);
        }

        if (mIsDelete) {
            mDelRectF.set(mFrameRect.left - mDeleteBitmap.getWidth() / 2f, mFrameRect.top - mDeleteBitmap.getHeight() / 2f,
                    mFrameRect.left + mDeleteBitmap.getWidth() / 2f, mFrameRect.top + mDeleteBitmap.getWidth() / 2f);
            canvas.drawBitmap(mDeleteBitmap, null, mDelRectF, null);
        } else {
            mDelRectF.set(0, 0, 0, 0);
        }

        if (mIsAlign) {
            mAlignRectF.set(mFrameRect.left - mAlignBitmap.getWidth() / 2f, mFrameRect.bottom - mAlignBitmap.getHeight() / 2f,
                    mFrameRect.left + mAlignBitmap.getWidth() / 2f, mFrameRect.bottom + mAlignBitmap.getWidth() / 2f);
            canvas.drawBitmap(mAlignBitmap, null, mAlignRectF, null);
        } else {
            mAlignRectF.set(0, 0, 0, 0);
        }

        if (mIsEdit) {
            mEditRectF.set(mFrameRect.right - mEditBitmap.getWidth() / 2f, mFrameRect.top - mEditBitmap.getHeight() / 2f,
                    mFrameRect.right + mEditBitmap.getWidth() / 2f, mFrameRect.top  + mEditBitmap.getWidth() / 2f);
            canvas.drawBitmap(mEditBitmap, null, mEditRectF, null);
        } else {
            mEditRectF.set(0, 0, 0, 0);
        }
        canvas.restore();
    }

    /**
     * Draws the guide overlay only while a gesture is moving (isOnScreen), while suggestions are
     * not hidden, and when the view is 9:16 within 0.001. For a 720×1280 view: margin 44, icon
     * size and gap 66, music icon 90, avatar about 99.3, centreX 657. Music spans 1146–1236 from
     * the top, share 1014–1080, and each icon stacks above the previous one with a 66 px gap. The
     * description box is about 520×280 at bottom-left.
     */
    private void drawArea(Canvas canvas){
        float ratio = getWidth() * 1f/getHeight();
        if(mHideSuggestion || !isOnScreen || Math.abs(ratio-0.5625f) > 0.001f){//隐藏了引导或非9:16时不画
            return;
        }
        // Computed only while the avatar box is still empty, so a later size change keeps the old
        // layout.
        if (mAvatarRectF.width() == 0) {
            float margin = getHeight() * 0.034375f;//底部间距
            float iconMargin = getHeight() * 0.0515625f;//右侧按钮间距
            float iconWidth = getHeight() * 0.0515625f;//右侧按钮大小
            float musicWidth = getHeight() * 0.0703125f;//音乐按钮大小
            float avatarWidth = getHeight() * 0.0776f;//头像大小
            float infoWidth = getWidth() * 0.7222f;
            float infoHeight = getHeight() * 0.21875f;
            float centerX = getWidth() - 30 - iconWidth/2f;
            mMusicRectF.set(centerX - musicWidth/2f, getHeight() - margin - musicWidth, centerX + musicWidth/2f, getHeight() - margin);
            mShareRectF.set(centerX - iconWidth/2f, mMusicRectF.top - iconWidth -iconMargin, centerX + iconWidth/2f , mMusicRectF.top -iconMargin);
            mCommentRectF.set(centerX - iconWidth/2f, mShareRectF.top - iconWidth -iconMargin, centerX + iconWidth/2f , mShareRectF.top -iconMargin);
            mLikeRectF.set(centerX - iconWidth/2f, mCommentRectF.top - iconWidth -iconMargin, centerX + iconWidth/2f , mCommentRectF.top -iconMargin);
            mAvatarRectF.set(centerX - avatarWidth/2f, mLikeRectF.top - avatarWidth -iconMargin, centerX + avatarWidth/2f , mLikeRectF.top -iconMargin);

            mDescRectF.set(0, getHeight() - infoHeight - margin, infoWidth, getHeight() - margin);
        }

        canvas.drawBitmap(mAvatarBitmap,null,mAvatarRectF,null);
        canvas.drawBitmap(mLikeBitmap,null,mLikeRectF,null);
        canvas.drawBitmap(mCommentBitmap,null, mCommentRectF,null);
        canvas.drawBitmap(mShareBitmap,null,mShareRectF,null);
        canvas.drawBitmap(mMusicBitmap,null, mMusicRectF,null);
        canvas.drawBitmap(mInfoBitmap,null,mDescRectF,null);
    }

    /**
     * Where the finger went down for the current gesture. x and y both -1000 means a two-finger
     * gesture must take fresh starting values.
     */
    private final PointF downPoint = new PointF();

    /**
     * Snapshot of mShowRect at gesture start. Moves and scales are applied to it, not built up
     * step by step.
     */
    private final RectF tempRectF = new RectF();
    /**
     * True for 500 ms after any snap. During that time the size stays put, unless the pinch or
     * drag changes by more than 30% or the twist exceeds 15°.
     */
    private boolean correctAngle = false;// 是否正在纠正角度
    /**
     * Integer angle of the line between the two fingers when the gesture began or was last reset.
     */
    private int startAngle = 0;//设置开始角度
    private boolean twoPoint = false;
    private float tempAngle = 0;//缓存开始的角度
    /**
     * Uniform scale factor relative to tempRectF, for pinch and the rotate handle. scaleWidth and
     * scaleHeight are the separate factors used in proportion mode.
     */
    private float scale = 1;
    private boolean angleThreshold = false;//是否度过了角度调整的阈值,角度的变化大于一定才修改
    private double startLen;
    private float scaleWidth = 1;
    private float scaleHeight = 1;
    private boolean isDeleteClick = false;//是否删除按钮点击
    private boolean isAlignClick = false;//是否对齐按钮点击
    private boolean isEditClick = false;//是否编辑按钮点击
    private boolean isRotationClick = false;//是否旋转按钮点击
    private boolean isItemClick = false;//是否item点击
    private boolean isMove = false;//是否移动
    /**
     * Set to the down point, but only the -1000 sentinel is read: after a snap on the rotate
     * handle it makes the next move take fresh starting values.
     */
    private final PointF prePointF = new PointF(0, 0);//旋转起点需要重新记录时置为-1000
    /**
     * True while a gesture is moving the item. drawArea reads it to show the guide overlay only
     * while moving.
     */
    private boolean isOnScreen = false;//是否展示

    /**
     * Returns a new PointF each call, so callers cannot move the item through it.
     */
    public PointF getCenter(){
        return new PointF(mShowRect.centerX(), mShowRect.centerY());
    }

    /**
     * Sets the rect directly, skipping limitSize and limitArea.
     */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        mShowRect.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * An empty rect makes onDraw draw nothing, which hides the frame.
     */
    public void reset() {
        mShowRect.set(0, 0, 0, 0);
        invalidate();
    }

    /**
     * Drops any pending MSG_ANGLE, so no clear of correctAngle arrives after this call.
     */
    public void recycler() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * None of the button setters redraw. Their hit boxes change only on the next draw.
     */
    public void setCtrRotation(boolean show) {
        mIsRotation = show;
    }

    public void setCtrDelete(boolean show) {
        mIsDelete = show;
    }

    public void setCtrAlign(boolean show) {
        mIsAlign = show;
    }

    public void setCtrEdit(boolean show){
        mIsEdit = show;
    }

    public void setControl(boolean isControl) {
        mIsControl = isControl;
    }

    public void setEnabledProportion(boolean proportion){
        mEnabledProportion = proportion;
    }

    /**
     * 是否限制子控件移动的区域
     * @param modeType 模式类型 0:中心点限制在父控件区域内 1：部分出屏限制移动
     */
    public void setLimitArea(boolean limitArea,int modeType){
        // Sets whether limitArea restricts the pan path, and how. Mode 1 keeps at least an edge on
        // screen; any other value keeps the centre inside the inset margins.
        mIsLimitArea = limitArea;
        mLimitAreaMode = modeType;
    }

    /**
     * Consumes events only when a listener is set, control is off, and one or two fingers are
     * down; otherwise it returns false. Two fingers pinch and twist the snapshot about its centre.
     * One finger pans, or drives the rotate handle, or presses a corner button that fires on
     * release. ACTION_DOWN always calls onTouchDown before anything else.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mListener != null && !mIsControl) {
            float x = event.getX();
            float y = event.getY();
            int count = event.getPointerCount();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mListener.onTouchDown();
            }

            float width = mListener.getWidth();
            float height = mListener.getHeight();
            // Java switches have no fall-through between cases with break, so ACTION_POINTER_DOWN,
            // the end events and ACTION_MOVE here are separate paths.
            if (count == 2) {//双指，旋转，缩放

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN: // 两根手指后的所有指的落下事件
                        // A second finger starts a new baseline: angle, rect, finger distance and
                        // finger angle are all captured here.
                        correctAngle = false;
                        twoPoint = true;
                        tempAngle = mAngle;
                        tempRectF.set(mShowRect);

                        startLen = getDistance(event);
                        startAngle = getDeg(event);

                        angleThreshold = false;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The gesture ends as soon as one of the two fingers lifts. onTouchUp is
                        // sent here, and the later single-finger events see twoPoint and return
                        // early.
                        correctAngle = false;
                        mHandler.removeMessages(MSG_ANGLE);
                        mListener.onTouchUp();
                        isOnScreen = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // 任意两点距离
                        double currLen = getDistance(event);
                        // A snap left the sentinel, so this move becomes the new baseline. Without
                        // it the snapped angle would be added onto the old start values.
                        if(Objects.equals(downPoint.x, -1000f) && Objects.equals(downPoint.y, -1000f)){
                            //角度纠正后重新记录起始状态
                            startLen = currLen;
                            startAngle = getDeg(event);
                            tempAngle = mAngle;
                            tempRectF.set(mShowRect);
                            downPoint.set(0, 0);
                        }
                        // Pinch ratio relative to the baseline. Fingers that started 200 px apart
                        // and are now 300 px apart give 1.5, applied to tempRectF about its
                        // centre.
                        float changeScale = (float) (currLen / startLen);
                        //纠正角度的时候,如果变化大于一定的 取消自动纠正角度
                        if (correctAngle) {
                            // During the 500 ms after a snap the size stays fixed at the snapped
                            // rect (scale 1). A pinch beyond 0.7 to 1.3 cancels the snap hold.
                            if (changeScale < 0.7 || changeScale > 1.3) {
                                mHandler.removeMessages(MSG_ANGLE);
                                correctAngle = false;
                                scale = changeScale;
                            } else {
                                scale = 1;
                            }
                        } else {
                            scale = changeScale;
                        }

                        float newAngle = tempAngle;

                        if (mEnabledAngle) {
                            int angle = getDeg(event) - startAngle;
                            //角度变化超过阈值后才认为是转动
                            if (!angleThreshold && Math.abs(angle) > ANGLE_ENABLED) {
                                // Re-zeroing startAngle when the threshold is crossed makes
                                // rotation start smoothly. Twisting to 35° gives 0 change;
                                // twisting on to 45° adds 10°.
                                angleThreshold = true;
                                startAngle = getDeg(event);
                                angle = 0;
                            }
                            newAngle = tempAngle + (angleThreshold ? angle : 0);

                            //正在纠正的时候，用户的角度变化超出一定范围，取消纠正
                            if (correctAngle && Math.abs(getDeg(event) - startAngle) > 15) {
                                // A twist more than 15° from the start angle ends the snap hold
                                // early.
                                mHandler.removeMessages(MSG_ANGLE);
                                correctAngle = false;
                            }

                            //接近90度整数倍时自动吸附
                            if (!correctAngle && Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85 &&
                                    (Math.abs(newAngle % 90) < 5 || Math.abs(newAngle % 90) > 85)) {
                                // Rounds to the nearest multiple of 90 using integer division. 87
                                // → 87 % 90 = 87 → 0 + 90 = 90. 183 → 183 % 90 = 3 → 180. -88 →
                                // -88 % 90 = -88 → 0 - 90 = -90, which is later normalised to 270.
                                // The snap only fires when the current angle is outside the 5°
                                // bands and the new one is inside.
                                if ((int) newAngle > 0) {
                                    if ((int) newAngle % 90 >= 5) {
                                        if ((int) newAngle % 90 > 85) {
                                            newAngle = ((int) newAngle / 90 * 90) + 90;
                                        }
                                    } else {
                                        newAngle = ((int) newAngle / 90) * 90;
                                    }

                                } else {
                                    if ((int) newAngle % 90 <= -5) {
                                        if ((int) newAngle % 90 < -85) {
                                            newAngle = ((int) newAngle / 90 * 90) - 90;
                                        }
                                    } else {
                                        newAngle = ((int) newAngle / 90) * 90;
                                    }
                                }
                                // Buzzes, holds the snap for 500 ms, and sets the sentinel so the
                                // next move takes fresh starting values from the snapped state.
                                vibration();
                                correctAngle = true;
                                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                                //当完成角度纠正后，以当前的角度为startAngle，进行新的比较
                                downPoint.set(-1000, -1000);
                                // Stores the snapped angle normalised to [0, 360) and applies the
                                // current scale to the snapshot. limitSize is not run on this
                                // path.
                                mAngle = ((int) newAngle + 360) % 360;
                                mMatrix.reset();
                                mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                                mMatrix.mapRect(mShowRect, tempRectF);
                                mListener.onRectChange(mShowRect, mAngle);
                            }
                        }

                        if (!correctAngle) {
                            // Normal update: angle normalised to [0, 360), snapshot scaled about
                            // its centre, then limitSize with the centre as anchor so the item
                            // does not drift.
                            mAngle = (newAngle + 360) % 360;

                            mMatrix.reset();
                            mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                            mMatrix.mapRect(mShowRect, tempRectF);

                            limitSize(true);
                            mListener.onRectChange(mShowRect, mAngle);
                        }

                        isOnScreen = true;
                        break;
                }
                // Two-finger events always redraw and are consumed, except the end events, which
                // returned false above.
                invalidate();
                return true;
            } else if (count == 1) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN://第一根手指按下,保存按下的位置
                        // Snapshots the item state and hit-tests every target. Hidden buttons have
                        // empty boxes and never match. The flags are fixed here for the whole
                        // gesture, so a button fires on release even if the finger moved off it.
                        downPoint.set(event.getX(), event.getY());
                        //记录矩形原始位置
                        tempRectF.set(mShowRect);

                        twoPoint = false;
                        tempAngle = mAngle;
                        prePointF.set(x, y);
                        isMove = false;
                        isItemClick = isContains(mAngle,mShowRect,downPoint.x, downPoint.y);
                        isDeleteClick = isContains(mAngle,mDelRectF,downPoint.x, downPoint.y);
                        isAlignClick = isContains(mAngle,mAlignRectF,downPoint.x, downPoint.y);
                        isEditClick = isContains(mAngle,mEditRectF, downPoint.x, downPoint.y);
                        // The touch is mapped back through the item angle first, because the boxes
                        // are stored in unrotated frame coordinates.
                        isRotationClick = isContains(mAngle,mRotationRectF, downPoint.x, downPoint.y);

                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE://移动：拖动旋转按钮时旋转缩放，否则平移
                        // After a two-finger gesture, the remaining finger can no longer move the
                        // item.
                        if(twoPoint){
                            return false;
                        }
                        // A press that began on delete, align or edit never moves the item; it
                        // only fires on release.
                        if(isDeleteClick || isAlignClick || isEditClick){
                            break;
                        }
                        if (isRotationClick) {//移动旋转

                            // Sentinel from a snap on the handle: this move becomes the new
                            // baseline.
                            if(Objects.equals(prePointF.x, -1000f) && Objects.equals(prePointF.y, -1000f)) {
                                //角度纠正后重新记录起始状态
                                downPoint.set(x, y);
                                tempAngle = mAngle;
                                tempRectF.set(mShowRect);
                                prePointF.set(0, 0);
                            }

                            // Proportion mode scales width and height separately from the
                            // snapshot's top-left corner. Pressing 200 px right of left and
                            // dragging to 300 px right gives scaleWidth 1.5.
                            if(mEnabledProportion){
                                float deltaX = Math.abs(downPoint.x - tempRectF.left);
                                float deltaCurrentX = Math.abs(x - tempRectF.left);
                                float deltaY = Math.abs(downPoint.y - tempRectF.top);
                                float deltaCurrentY = Math.abs(y - tempRectF.top);
                                scaleWidth = deltaCurrentX / deltaX;
                                scaleHeight = deltaCurrentY / deltaY;
                            }else{
                                // Uniform mode uses the ratio of finger distance from the item
                                // centre. The centre stays fixed because scaling is done about the
                                // snapshot's centre.
                                double startLength = Math.sqrt(Math.pow(downPoint.x - mShowRect.centerX(), 2) + Math.pow(downPoint.y - mShowRect.centerY(), 2));
                                double changedLength = Math.sqrt(Math.pow(x - mShowRect.centerX(), 2) + Math.pow(y - mShowRect.centerY(), 2));
                                float changeScale = (float) (changedLength / startLength);
                                //纠正角度的时候,如果变化超出0.7~1.3 取消自动纠正角度
                                if (correctAngle) {
                                    if (changeScale < 0.7 || changeScale > 1.3) {
                                        mHandler.removeMessages(MSG_ANGLE);
                                        correctAngle = false;
                                        scale = changeScale;
                                    } else {
                                        scale = 1;
                                    }
                                } else {
                                    scale = changeScale;
                                }
                            }


                            float newAngle = tempAngle;

                            if (mEnabledAngle) {
                                // Angle swept by the finger around the item centre since the down
                                // point, in degrees. With y pointing down, moving from straight
                                // right of centre to straight below gives +90, which the canvas
                                // draws as clockwise.
                                float angle = (float) (Math.atan2(y - mShowRect.centerY(), x - mShowRect.centerX()) -
                                        Math.atan2(downPoint.y - mShowRect.centerY(), downPoint.x - mShowRect.centerX()));
                                angle = (float) (angle * 180 / Math.PI);

                                if (correctAngle && Math.abs(angle) > 15) {//纠正中角度变化超过15度则取消纠正
                                    mHandler.removeMessages(MSG_ANGLE);
                                    correctAngle = false;
                                }
                                // No start threshold here, unlike the two-finger twist; the handle
                                // rotates at once.
                                newAngle = tempAngle + angle;

                                //原角度不在90*N度附近，且新角度在90*N度正负5度以内时纠正
                                boolean isOriginalCorrectPosition = Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85;
                                // The handle path snaps on an inclusive 5° band, while the
                                // two-finger path uses a strict one. The rounding below follows
                                // the same pattern with the bounds swapped.
                                boolean isNeedCorrectPosition = Math.abs(newAngle % 90) <= 5 || Math.abs(newAngle % 90) >= 85;
                                if (!correctAngle && isOriginalCorrectPosition && isNeedCorrectPosition) {
                                    if ((int) newAngle > 0) {
                                        if ((int) newAngle % 90 > 5) {
                                            if ((int) newAngle % 90 >= 85) {
                                                newAngle = ((int) newAngle / 90 * 90) + 90;
                                            }
                                        } else {
                                            newAngle = ((int) newAngle / 90) * 90;
                                        }

                                    } else {
                                        if ((int) newAngle % 90 < -5) {
                                            if ((int) newAngle % 90 <= -85) {
                                                newAngle = ((int) newAngle / 90 * 90) - 90;
                                            }
                                        } else {
                                            newAngle = ((int) newAngle / 90) * 90;
                                        }

                                    }

                                    // Normalised to [0, 360) straight away, then the item is
                                    // rescaled and the listener told. limitSize does not run on
                                    // this snap path.
                                    newAngle = ((int) newAngle + 360) % 360;
                                    vibration();
                                    mAngle = newAngle;
                                    mMatrix.reset();
                                    mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                                    mMatrix.mapRect(mShowRect, tempRectF);
                                    if (mListener != null) {
                                        // Clearing isItemClick marks the press as a manipulation
                                        // rather than a tap.
                                        isItemClick = false;
                                        mListener.onRectChange(mShowRect, mAngle);
                                    }
                                    correctAngle = true;
                                    prePointF.set(-1000, -1000);
                                    mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                                }
                            }

                            // Proportion mode anchors the scale at the snapshot's top-left.
                            // limitSize(false) then keeps left and top fixed when it clamps, to
                            // match.
                            if (!correctAngle) {
                                mAngle = (newAngle + 360) % 360;
                                mMatrix.reset();
                                if(mEnabledProportion){
                                    //以左上角为基准分别缩放宽高
                                    mMatrix.postScale(scaleWidth,scaleHeight,tempRectF.left,tempRectF.top);
                                }else{
                                    mMatrix.postScale(scale, scale, tempRectF.centerX(), tempRectF.centerY());
                                }
                                mMatrix.mapRect(mShowRect, tempRectF);
                                limitSize(false);
                                if (mListener != null) {
                                    isItemClick = false;
                                    mListener.onRectChange(mShowRect, mAngle);
                                }
                            }

                        } else {//平移  以按下时的矩形加上手指移动的距离
                            // Total finger travel since down is added to the snapshot, so each
                            // move sets the position absolutely.
                            float x2 = event.getX() - downPoint.x;
                            float y2 = event.getY() - downPoint.y;
                            mShowRect.set(tempRectF.left + x2, tempRectF.top + y2, tempRectF.right + x2, tempRectF.bottom + y2);

                            // Clamped after the offset and before the listener sees the rect.
                            limitArea(width,height);

                            if (mListener.onRectChange(mShowRect, mAngle)) {
                                invalidate();
                            }
                        }

                        // Any move, whatever kind, stops the release from counting as a tap.
                        isMove = true;
                        isOnScreen = true;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://抬起手指，处理按钮点击，其他直接return true

                        // Clearing isOnScreen hides the guide overlay on the redraw below.
                        isOnScreen = false;

                        // The gesture was two-finger and onTouchUp has already been sent, so only
                        // a redraw is needed.
                        if (twoPoint) {
                            invalidate();
                            return false;
                        }

                        // Release order: delete, then align, then edit. A plain tap counts only if
                        // the finger never moved.
                        if (isDeleteClick) {
                            mListener.onDelete();
                        } else if (isAlignClick) {
                            // Cycles 0 → 1 → 2 → 0 and swaps the icon before reporting the new
                            // index.
                            mTextAlign++;
                            if(mTextAlign >= 3){
                                mTextAlign = 0;
                            }
                            if(mTextAlign == 0){
                                mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_left);
                            }else if(mTextAlign == 1){
                                mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_mid);
                            }else {
                                mAlignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flow_ic_drag_right);
                            }
                            mListener.onAlign(mTextAlign);
                        } else if (isEditClick) {
                            mListener.onEdit();
                        } else if(!isMove) {
                            boolean isClickOther = false;
                            // Tapping a sub-area selects it only while areas are shown, one is
                            // already selected, and the tap hit the item. The current area is
                            // skipped, and the first other match wins.
                            if(mOtherIndex >= 0 && mIsOtherShow && isItemClick){
                                for (int i = 0; i < mAreaList.size(); i++) {

                                    if(i != mOtherIndex){
                                        AreaInfo info = mAreaList.get(i);

                                        // Rebuilt from mFrameRect as it was at the last draw, with
                                        // the same fractions drawFrame uses.
                                        mOtherAreaRectF.set(mFrameRect.left + info.getRectF().left * mFrameRect.width(),mFrameRect.top + info.getRectF().top * mFrameRect.height(),
                                                mFrameRect.left + info.getRectF().right * mFrameRect.width(), mFrameRect.top + info.getRectF().bottom * mFrameRect.height());

                                        // The combined item and area angle is undone about the
                                        // item centre, which equals the frame centre, so the test
                                        // matches the drawn outline.
                                        if(isContains(mAngle + info.getAngle(), mOtherAreaRectF,downPoint.x,downPoint.y)){
                                            isClickOther = true;
                                            mOtherIndex = i;
                                            break;
                                        }
                                    }

                                }
                            }
                            // A sub-area hit replaces the normal tap callback and carries the
                            // newly selected index.
                            if(isClickOther){
                                mListener.onClickOther(mOtherIndex);
                            }else{
                                mListener.onClick(isItemClick, event.getX(), event.getY());
                            }
                        }

                        mListener.onTouchUp();
                        invalidate();
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 1 shifts the item back only once it is fully off an edge, and only until that edge
     * touches the border. A rect spanning -150..-50 is shifted by 50 to -100..0. Each axis is
     * handled on its own.
     */
    private void limitArea(float width,float height){
        if(mIsLimitArea){
           if(mLimitAreaMode == 1){//不允许控件完全移出屏幕
               if(mShowRect.right < 0){
                   float deltaX = -mShowRect.right;
                   mShowRect.offset(deltaX,0);
               }else if(mShowRect.left > width){
                   float deltaX =  width - mShowRect.left;
                   mShowRect.offset(deltaX,0);
               }
               if(mShowRect.bottom < 0){
                   float deltaY = -mShowRect.bottom;
                   mShowRect.offset(0,deltaY);
               }else if(mShowRect.top > height){
                   float deltaY =  height - mShowRect.top;
                   mShowRect.offset(0,deltaY);
               }
            }else {
               // The box is built from the first width and height passed in. With width 1080 the
               // centre is then held within 20..1060.
               if(mLimitRectF.width() == 0){
                   mLimitRectF.set(LIMIT_LR,LIMIT_TB,width - LIMIT_LR, height - LIMIT_TB);
               }

               if(mShowRect.centerX() < mLimitRectF.left){
                   float deltaX = mLimitRectF.left - mShowRect.centerX();
                   mShowRect.offset(deltaX,0);
               }else
               if(mShowRect.centerX() > mLimitRectF.right){
                   float deltaX = mLimitRectF.right - mShowRect.centerX();
                   mShowRect.offset(deltaX,0);
               }
               if(mShowRect.centerY() < mLimitRectF.top){
                   float deltaY = mLimitRectF.top - mShowRect.centerY();
                   mShowRect.offset(0,deltaY);
               }else
               if(mShowRect.centerY() > mLimitRectF.bottom){
                   float deltaY = mLimitRectF.bottom - mShowRect.centerY();
                   mShowRect.offset(0,deltaY);
               }
           }
        }
    }

    /**
     * 限制大小，并在接近宽/高时自动吸附
     * @param anchorBoth 是否以中心点调整大小
     */
    private void limitSize(boolean anchorBoth){
        // Clamps the size to MIN_SCALE and MAX_SCALE of the container, keeping the aspect ratio.
        // anchorBoth keeps the centre; otherwise left and top stay. At 0°/180°, or 90°/270° with
        // the axes swapped, it snaps to the container width or height. A snap fires only when the
        // size was more than 15 px from the target before the clamps and is under 15 px after
        // them.
        float width = mListener.getWidth();
        float height = mListener.getHeight();
        final boolean nearByOriginalW = Math.abs(mShowRect.width() - width) > 15;
        final boolean nearByOriginalH = Math.abs(mShowRect.height() - height) > 15;

        final boolean nearByToH = Math.abs(mShowRect.width() - height) > 15;
        final boolean nearByToW = Math.abs(mShowRect.height() - width) > 15;
        // Aspect ratio is taken before any clamp, so every branch below keeps it.
        float ratio = mShowRect.width() / mShowRect.height();
        // The checks compare against the listener's width, but the new size is computed from its
        // height. With height 1920 the minimum side becomes 1.92 px.
        if (mShowRect.width() < width * MIN_SCALE) {

            if(anchorBoth){
                mShowRect.set(mShowRect.centerX() - height * MIN_SCALE / 2, mShowRect.centerY() - height * MIN_SCALE / ratio / 2, mShowRect.centerX() + height * MIN_SCALE / 2, mShowRect.centerY() + height * MIN_SCALE / ratio / 2);
            }else{
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + height * MIN_SCALE, mShowRect.top + height * MIN_SCALE / ratio);
            }


        } else if (mShowRect.height() < height * MIN_SCALE) {
            if(anchorBoth){
                mShowRect.set(mShowRect.centerX() - height * MIN_SCALE * ratio / 2, mShowRect.centerY() - height * MIN_SCALE / 2, mShowRect.centerX() + height * MIN_SCALE * ratio / 2, mShowRect.centerY() + height * MIN_SCALE / 2);
            }else{
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + height * MIN_SCALE * ratio, mShowRect.top + height * MIN_SCALE);
            }
        } else if (mShowRect.width() > width * MAX_SCALE) {
            if(anchorBoth){
                mShowRect.set(mShowRect.centerX() - height * MAX_SCALE / 2, mShowRect.centerY() - height * MAX_SCALE / ratio / 2, mShowRect.centerX() + height * MAX_SCALE / 2, mShowRect.centerY() + height * MAX_SCALE / ratio / 2);
            }else{
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + height * MAX_SCALE, mShowRect.top + height * MAX_SCALE / ratio);
            }
        } else if (mShowRect.height() > height * MAX_SCALE) {
            if(anchorBoth){
                mShowRect.set(mShowRect.centerX() - height * MAX_SCALE * ratio / 2, mShowRect.centerY() - height * MAX_SCALE / 2, mShowRect.centerX() + height * MAX_SCALE * ratio / 2, mShowRect.centerY() + height * MAX_SCALE / 2);
            }else{
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + height * MAX_SCALE * ratio, mShowRect.top + height * MAX_SCALE);
            }
        }

        // Uses the snap pattern from the rotation code: buzz, a 500 ms hold via MSG_ANGLE, and the
        // downPoint sentinel.
        if (mEnabledAngle) {
            // 角度为水平或垂直时，拉动接近宽/高则吸附
            if ((Math.abs(mAngle) == 0 || Math.abs(mAngle) == 180) && nearByOriginalW && Math.abs(mShowRect.width() - width) < 15) {//横向
                // Trims half the difference from each side so the centre stays. Width 1070 against
                // container 1080 gives deltaX = -5, so left moves out 5 and right out 5, ending at
                // 1080. Height is resized by the same ratio.
                float deltaX = (mShowRect.width() - width) / 2;
                float deltaY = (mShowRect.height() - width / (mShowRect.width() / mShowRect.height())) / 2;
                mShowRect.left += deltaX;
                mShowRect.right -= deltaX;
                mShowRect.top += deltaY;
                mShowRect.bottom -= deltaY;
                vibration();
                correctAngle = true;
                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                //当完成角度纠正后，以当前的角度为startAngle，进行新的比较
                downPoint.set(-1000, -1000);
            } else if ((Math.abs(mAngle) == 0 || Math.abs(mAngle) == 180) && nearByOriginalH && Math.abs(mShowRect.height() - height) < 15) {//纵向
                // Snaps the height to the container height while upright, again about the centre.
                float deltaY = (mShowRect.height() - height) / 2;
                float deltaX = (mShowRect.width() - height * (mShowRect.width() / mShowRect.height())) / 2;
                mShowRect.left += deltaX;
                mShowRect.right -= deltaX;
                mShowRect.top += deltaY;
                mShowRect.bottom -= deltaY;
                vibration();
                correctAngle = true;
                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                //当完成角度纠正后，以当前的角度为startAngle，进行新的比较
                downPoint.set(-1000, -1000);
            } else if ((Math.abs(mAngle) == 90 || Math.abs(mAngle) == 270) && nearByToH && Math.abs(mShowRect.width() - height) < 15) {//竖向
                // At 90° or 270° the item's width runs along the container's height, so the width
                // is snapped to the height.
                float deltaX = (mShowRect.width() - height) / 2;
                float deltaY = (mShowRect.height() - height / (mShowRect.width() / mShowRect.height())) / 2;
                mShowRect.left += deltaX;
                mShowRect.right -= deltaX;
                mShowRect.top += deltaY;
                mShowRect.bottom -= deltaY;
                vibration();
                correctAngle = true;
                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                //当完成角度纠正后，以当前的角度为startAngle，进行新的比较
                downPoint.set(-1000, -1000);
            } else if ((Math.abs(mAngle) == 90 || Math.abs(mAngle) == 270) && nearByToW && Math.abs(mShowRect.height() - width) < 15) {//横向
                // The rotated case for the item's height against the container width.
                float deltaY = (mShowRect.height() - width) / 2;
                float deltaX = (mShowRect.width() - width * (mShowRect.width() / mShowRect.height())) / 2;
                mShowRect.left += deltaX;
                mShowRect.right -= deltaX;
                mShowRect.top += deltaY;
                mShowRect.bottom -= deltaY;
                vibration();
                correctAngle = true;
                mHandler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                //当完成角度纠正后，以当前的角度为startAngle，进行新的比较
                downPoint.set(-1000, -1000);
            }
        }
    }

    /**
     * 在视图中检测点是否在矩形
     * @param rotateAngle 父控件角度
     * @param checkRect 控件区域
     * @param checkX 检测点X
     * @param checkY 检测点Y
     */
    private boolean isContains(float rotateAngle,RectF checkRect,float checkX,float checkY){
        // Undoes the rotation by turning the point -angle about the item centre, then runs a plain
        // axis-aligned test. It reuses mMatrix, so it must not run between setting that matrix up
        // and using it.
        float[] points = {checkX,checkY};
        mMatrix.reset();
        mMatrix.postRotate(-rotateAngle, mShowRect.centerX(), mShowRect.centerY());//本身手势的手指旋转角度先还原
        mMatrix.mapPoints(points,points);
        return checkRect.contains(points[0],points[1]);
    }

    /**
     * Short 40 ms buzz as snap feedback. On API 26 and later, -1 is
     * VibrationEffect.DEFAULT_AMPLITUDE.
     */
    private void vibration() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, -1));
        } else {
            vibrator.vibrate(40);
        }
    }

    /**
     * 计算两只手指间的距离
     */
    private double getDistance(MotionEvent event) {
        // Distance between pointer indices 0 and 1, with coordinates cut to whole pixels.
        // (100,100) and (400,500) give dx 300 and dy 400, so 500. If a pointer id exceeds the
        // count, it returns startLen, which makes the pinch ratio 1.
        int count = event.getPointerCount();
        int id1 = event.getPointerId(0);
        int id2 = event.getPointerId(1);

        if (id1 <= count && id2 <= count) {

            int px = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int py = Math.abs((int) event.getY(0) - (int) event.getY(1));
            return Math.sqrt(px * px + py * py);

        } else {
            return startLen;
        }
    }

    /**
     * 获取旋转的角度
     */
    private int getDeg(MotionEvent event) {
        // Integer angle in degrees, range -180..180, of the line from pointer 0 to pointer 1. It
        // returns 0 under the same id check as getDistance.
        int count = event.getPointerCount();
        int id1 = event.getPointerId(0);
        int id2 = event.getPointerId(1);
        if (id1 <= count && id2 <= count) {
            Point point1 = new Point((int) event.getX(0), (int) event.getY(0));
            Point point2 = new Point((int) event.getX(1), (int) event.getY(1));
            return (int) (Math.atan2((double) point2.y - point1.y, (double) point2.x - point1.x) * 180 / Math.PI);
        } else {
            return 0;
        }
    }

    /**
     * Bound to the looper of the thread that builds the view. Its only job is to end the snap hold
     * by clearing correctAngle.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), msg -> {
        if (msg.what == MSG_ANGLE) {
            correctAngle = false;
        }
        return false;
    });

    /**
     * 设置监听回调
     */
    public void setListener(OnDragListener listener) {
        // No null check. Touch handling needs a listener, and setData needs one for any non-null
        // rect.
        mListener = listener;
    }

}
