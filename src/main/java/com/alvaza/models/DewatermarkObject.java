/*
 * Describes one video region that is blurred, mosaicked or watermarked over a time range, and
 * keeps that region in step with the editing engine. Callers set the type and a normalized
 * rectangle, the time range and a strength, attach the engine and view through setVirtualVideo,
 * then call apply. For blur and mosaic, apply renders a white PNG sized to the region and wraps it
 * in a CaptionLiteObject; for watermark, createEffect builds an AnimationEffects instead. After
 * apply, setters push changes to the engine through updateImp, and the object can be written to
 * and rebuilt from a Parcel.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.TempPathUtils;

/**
 * 去水印对象
 */
public class DewatermarkObject implements Parcelable {

    /**
     * Written first by writeToParcel so that the Parcel constructor can tell this layout from an
     * older one that has no header.
     */
    private static final String VER_TAG = "191030" + "DewatermarkObject";
    private static final String TAG = "DewatermarkObject";

    public static enum Type {
        blur,
        mosaic,
        watermark
    }

    /**
     * The Parcel constructor reads mValue only when the stored version is at least 1, so a new
     * field needs a higher version and a matching check there.
     */
    private static final int VER = 1;
    private Type mType = Type.mosaic;
    private float mValue = 0.5F;//blur mosaic时 value表示 模糊的大小， watermark 表示透明度

    private float mStartTimeline;
    private float mEndTimeline;
    @Deprecated
    private transient CaptionAnimation mImageAnim;
    /**
     * Until setParentSize or setVirtualVideo runs, this 1x1 default makes apply's pixel size round
     * down, so a rect 0.5 wide gives (int) (1 * 0.5) = 0.
     */
    private Point parentSize = new Point(1, 1);
    /**
     * Normalized to the parent size: apply multiplies its width and height by parentSize to get
     * pixels.
     */
    private RectF mDisplayRectF = new RectF();
    private CaptionLiteObject mLiteObject;
    /**
     * Engine-side object released by recycle; writeToParcel does not store it.
     */
    private transient Object mBindInternalObject;
    /**
     * Set by apply; until it is true, updateImp sends nothing to the engine.
     */
    private boolean isApplyEd = false;
    private transient BaseVirtual mVirtual;
    private transient BaseVirtualView mVirtualView;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so both methods must change
     * together.
     */
    protected DewatermarkObject(Parcel in) {

        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            if (ver >= 1) {
                mValue = in.readFloat();
            }
        } else {
            // Rewinds so that an old layout, which begins directly with the start time, is read
            // from its start; mValue then keeps its 0.5 default.
            in.setDataPosition(pos);
        }


        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        parentSize = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());

        mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        isApplyEd = in.readByte() == 0 ? false : true;

        // Stored as an ordinal, so reordering the Type constants changes what saved parcels mean,
        // and an out-of-range index throws ArrayIndexOutOfBoundsException.
        mType = Type.values()[in.readInt()];

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(mValue);

        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(mImageAnim, flags);
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(mDisplayRectF, flags);
        dest.writeParcelable(mLiteObject, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeInt(mType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {
        @Override
        public DewatermarkObject createFromParcel(Parcel in) {
            return new DewatermarkObject(in);
        }

        @Override
        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };

    /**
     * copy
     *
     * @return caption
     */
    public DewatermarkObject copy() {
        // The copy gets no engine references, no bound object and zero last bitmap sizes, so its
        // first apply renders a new bitmap; mImageAnim is shared, not duplicated.
        DewatermarkObject caption = new DewatermarkObject();
        caption.mStartTimeline = mStartTimeline;
        caption.mEndTimeline = mEndTimeline;
        caption.mImageAnim = mImageAnim;
        caption.parentSize = new Point(parentSize);
        caption.mDisplayRectF = new RectF(mDisplayRectF);
        if (mLiteObject != null) {
            caption.mLiteObject = mLiteObject.copy();
        }
        caption.isApplyEd = isApplyEd;
        caption.mType = mType;
        caption.mValue = mValue;
        return caption;
    }

    public Type getType() {
        return this.mType;
    }


    public DewatermarkObject() {

    }

    /**
     * Shares the engine references and the bound object but leaves isApplyEd false, so no update
     * reaches the engine until apply is called on the new object.
     */
    public DewatermarkObject(DewatermarkObject object) {
        if (object != null) {
            this.mVirtual = object.mVirtual;
            this.mVirtualView = object.mVirtualView;
            this.mStartTimeline = object.mStartTimeline;
            this.mEndTimeline = object.mEndTimeline;
            this.mType = Type.values()[object.mType.ordinal()];
            if (object.mLiteObject != null)
                this.mLiteObject = object.mLiteObject.copy();
            if (object.mDisplayRectF != null)
                this.mDisplayRectF.set(object.mDisplayRectF);
            this.mBindInternalObject = object.mBindInternalObject;
            parentSize.set(object.parentSize.x, object.parentSize.y);
            mValue = object.mValue;

        }
    }


    /**
     * 获取当前值
     * 表示 blur mosaic时 value表示 模糊的大小， watermark 表示透明度
     *
     * @return
     */
    public float getValue() {
        return this.mValue;
    }


    /**
     * Only the watermark type yields an effect; blur and mosaic return null. The time range is
     * passed through s2ms, converting seconds to milliseconds.
     */
    public AnimationEffects createEffect() {
        if (mType == Type.watermark) {
            VisualM.EffectParams params = new VisualM.EffectParams(mDisplayRectF);
            params.setTimeRange(MiscUtils.s2ms(getTimelineStart()), MiscUtils.s2ms(getTimelineEnd()));
            return new AnimationEffects(65558, params, 0, 0);
        }
        return null;
    }


    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "hashCode =" + hashCode() + "，" +
                "mType=" + mType +
                ", mValue=" + mValue +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + mDisplayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }

    /**
     * @param o （内部使用）
     * @hide
     */
    public void bindInternalObject(Object o) {
        this.mBindInternalObject = o;
    }

    /**
     * 获取与DewatermarkObject 绑定的其他对象
     *
     * @hide
     */
    public Object getBindInternalObject() {
        return this.mBindInternalObject;
    }


    /**
     * (检查不可修改)
     * 设置 BaseVirtual 对象，BaseVirtualView 对象
     *
     * @param videoEditor   {@link BaseVirtual}
     * @param player {@link BaseVirtualView}
     * @throws InvalidArgumentException 任一参数为 null 时
     */
    public void setVirtualVideo(BaseVirtual videoEditor, BaseVirtualView player) throws InvalidArgumentException {
        // Both fields are assigned before the null check, so a null argument still replaces the
        // stored references before the exception is thrown.
        this.mVirtual = videoEditor;
        this.mVirtualView = player;
        if (mVirtual == null || mVirtualView == null) {
            throw new InvalidArgumentException("setVirtualVideo mVirtualVideo is null | mPlayer is null ");
        }
        // The parent size comes from the view's word layout, and apply later scales mDisplayRectF
        // by it.
        setParentSize(mVirtualView.getWordLayout().getWidth(), mVirtualView.getWordLayout().getHeight());
    }

    /**
     * @param width  父窗口宽度值
     * @param height 父窗口高度值
     */
    public void setParentSize(int width, int height) {
        parentSize.set(width, height);
    }


    /**
     * 删除水印
     */

    public void remove() {
        if (mVirtual == null || mVirtualView == null) {
            Log.e(TAG, "remove: mVirtualVideo is null | mPlayer is null");
            return;
        }
        mVirtual.deleteDewatermark(mVirtualView, this);
    }

    /**
     * 退出编辑
     *
     * @param b true 时应用当前参数，否则仅刷新
     */
    public void quitEditCaptionMode(final boolean b) {
        // Any exception from apply is printed and swallowed, and the view is refreshed in either
        // branch.
        if (b) {
            try {
                apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateImp();
        }
        if (mVirtualView != null)
            mVirtualView.refresh();
    }

    /**
     * 释放绑定的内部对象
     */
    public void recycle() {
        // Only AnimationEffects and ExtMosaic get release; the binding is cleared whatever its
        // type.
        Object object = getBindInternalObject();
        if (object instanceof AnimationEffects) {
            ((AnimationEffects) object).release();
        } else if (object instanceof ExtMosaic) {
            ((ExtMosaic) object).release();
        }
        bindInternalObject(null);
    }

    /**
     * 应用生效当前去水印参数~
     *
     * @throws InvalidArgumentException 当前去水印只添加了一个空对象，还未有效地设置
     */
    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    /**
     * 应用生效当前去水印参数~
     *
     * @throws InvalidArgumentException 当前去水印只添加了一个空对象，还未有效地设置
     */
    public void apply(boolean b) throws InvalidArgumentException {

        // Passing false marks the object applied without sending the update, which is left to a
        // later updateImp call.
        if (mVirtualView == null || (mVirtual == null)) {
            throw new InvalidArgumentException("apply   invalid  player. .");
        }

        if (mType == Type.mosaic || mType == Type.blur) {
            int parentWitdh = parentSize.x;
            int parentHeight = parentSize.y;
            // For example, a 1080x1920 parent and a rect 0.5 wide and 0.25 high give subW 540 and
            // subH 480.
            int subW = (int) (parentWitdh * mDisplayRectF.width());
            int subH = (int) (parentHeight * mDisplayRectF.height());
            // A size change under 5 pixels in both axes reuses the existing bitmap and only moves
            // it; for example, 540x480 going to 543x478 is reused, while 546x480 is rebuilt.
            if (mLiteObject != null && (Math.abs(lastBmpWidth - subW) < 5 && (Math.abs(lastBmpHeight - subH) < 5))) {
                mLiteObject.setShowRectF(new RectF(mDisplayRectF));
            } else {
                // A width or height of 0 makes Bitmap.createBitmap throw IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(subW, subH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                canvas.save();
                // The hash code and nanoTime keep each render's file name distinct.
                String path = TempPathUtils.getTempFilePath("watermark_" + getId() + "_" + System.nanoTime(), "png");
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The bitmap is recycled whether saving succeeds or not, and the path is
                    // handed to createSubObject in both cases.
                    bitmap.recycle();
                }
                mLiteObject = createSubObject(path, mDisplayRectF);
                lastBmpWidth = subW;
                lastBmpHeight = subH;
            }
        }
        isApplyEd = true;
        if (b)
            updateImp();
    }

    /**
     * These start at 0, so the first apply for blur or mosaic always renders a bitmap.
     */
    private int lastBmpWidth;
    private int lastBmpHeight;

    private CaptionLiteObject createSubObject(String path, RectF mStickerRectF) {
        CaptionLiteObject colObject;
        // The lite object is sized from the preview dimensions, not from parentSize.
        int width = mVirtualView.getPreviewWidth();
        int height = mVirtualView.getPreviewHeight();
        int w = (int) (width * mStickerRectF.width());
        int h = (int) (height * mStickerRectF.height());
        colObject = new CaptionLiteObject(path, w, h);
        colObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
        colObject.setShowRectF(new RectF(mDisplayRectF));
        VisualFilterConfig config = new VisualFilterConfig(65554);
        // If changeFilter throws, the exception is ignored, setAppliedByMask is skipped, and the
        // object is still returned.
        try {
            colObject.changeFilter(config);
            colObject.setAppliedByMask(true);
        } catch (InvalidArgumentException e) {

        }
        return colObject;
    }

    /**
     * @hide
     * @return
     */
    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    private int getId() {
        return hashCode();
    }

    /**
     * (内部使用)
     *
     * @param path
     * @hide
     */
    public void moveToDraft(String path) {
        if (mLiteObject != null) {
            // moveToDraft returns a replacement object, which takes the place of the current one.
            mLiteObject = mLiteObject.moveToDraft(path);
        }
    }

    /**
     * 设置显示时间轴的起始时间
     *
     * @param mStartTimeline
     */
    public void setTimelineRange(float mStartTimeline, float mEndTimeline) {
        setTimelineRange(mStartTimeline, mEndTimeline, true);
    }

    /**
     * 设置显示时间轴的起始时间
     *
     * @param mStartTimeline
     */
    public void setTimelineRange(float mStartTimeline, float mEndTimeline, boolean b) {
        // If the range is unchanged, nothing is stored and no update is sent.
        if (this.mStartTimeline != mStartTimeline || this.mEndTimeline != mEndTimeline) {
            this.mStartTimeline = mStartTimeline;
            this.mEndTimeline = mEndTimeline;

            // With b false, the new times are stored but neither the lite object nor the engine is
            // told.
            if (mType == Type.mosaic || mType == Type.blur) {
                if (mLiteObject != null && b) {
                    mLiteObject.setTimelineRange(this.mStartTimeline, this.mEndTimeline);
                    updateImp();
                }
            } else if (mType == Type.watermark) {
                if (b)
                    updateImp();
            }
        }
    }

    /**
     * get the start timeline of the caption text visibility.
     *
     * @return start time
     */
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /**
     * get the end timeline of the caption text visibility.
     *
     * @return end time
     */
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 设置对象的位置
     * <p>
     * rectf 为 水印的矩形对象
     * <p>
     * 创建一个水印 ，该方法的调用顺序如下：
     * ...
     * object = new DewatermarkObject(); //创建
     * object.setMORectF（Type.blur | Type.mosaic, rect） // 设置位置
     * object.setTimelineRange(time1 , timel2 ); //设置时间戳
     * object.setValue(0.5F);
     * object.apply();
     * ...
     *
     * @param rect {@link RectF} 该矩形表示水印的位置，显示区域归一化值
     */
    public void setMORectF(Type type, RectF rect) throws InvalidArgumentException {
        // RectF.isEmpty also rejects a rect with zero or negative width or height.
        if (type == null || rect == null || rect.isEmpty()) {
            throw new InvalidArgumentException("showRectF is  " + null + " , type is " + type);
        }
        mType = type;
        setShowRectF(rect);

    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null) throw new InvalidArgumentException("type is null");
        mType = type;
    }

    /**
     * @param rect
     * @hide
     */
    public void setShowRectF(RectF rect) {
        // Stores a copy so that later edits to the caller's rect do not move the region; it sends
        // no update until apply.
        this.mDisplayRectF = new RectF(rect);
    }

    /**
     * 设置当前去水印的值(限制在 0~1)
     *
     * @param value
     */
    public void setValue(float value) {
        // The comparison uses the raw value, so with mValue at 1, setValue(1.5) still clamps to 1
        // and calls updateImp.
        if (value != mValue) {
            mValue = Math.max(0, Math.min(1, value));
            updateImp();
        }
    }

    /**
     * (检查不可修改)(内部使用)
     *
     * @param videoPlayer
     * @hide
     */
    public void updateCaption(BaseVirtual videoPlayer) {
        // Only the engine reference is replaced; the view set by setVirtualVideo is kept.
        mVirtual = videoPlayer;
        updateImp();
    }

    private void updateImp() {
        // Does nothing before apply, or while either the engine or the view is missing.
        if (isApplyEd) {
            if (mVirtual != null && mVirtualView != null) {
                mVirtual.updateDewatermark(mVirtualView, this);
            }
        }
    }
}
