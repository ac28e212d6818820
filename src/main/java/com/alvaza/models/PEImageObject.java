/*
 * Wraps a single MediaObject for image editing, and almost every method forwards straight to it,
 * so crop, rotation, flip, alpha, filters, blend, blur, chroma key and mask all live there. The
 * wrapper adds only a tag of any type. The path and bitmap constructors both turn off the image's
 * default animation and set a timeline range of 0 to 3. Copies, draft moves and parcel round trips
 * build new wrappers around a new or unparceled MediaObject. The tag survives only a parcel round
 * trip, and only when it is Parcelable.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.utils.internal.ContextUtils;

import java.util.List;

/**
 * 给Image manage使用的image对象。
 */
public class PEImageObject implements Parcelable {
    /**
     * The delegate that the accessors read and write. The public constructors set it, while the
     * private no-argument constructor leaves it for moveToDraft to assign.
     */
    private MediaObject mediaObject;

    /**
     * 设置额外绘制监听
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        mediaObject.setExtraDrawListener(listener);
    }

    /**
     * Caller-owned object kept only on this wrapper and never passed to the MediaObject. Wrappers
     * made by copy, the copy constructor and moveToDraft start with a null tag.
     */
    private Object tag = null;

    /**
     * 设置Tag
     *
     * @param tag Tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取Tag
     *
     * @return Tag
     */
    public Object getTag() {
        return tag;
    }


    public MediaObject getInternal() {
        return mediaObject;
    }


    /**
     * 获取照片原始宽
     */
    public int getWidth() {
        return mediaObject.getWidth();

    }

    /**
     * 获取照片原始高
     */
    public int getHeight() {
        return mediaObject.getHeight();

    }


    /**
     * 设置照片摆放区域(画中画)
     *
     * @param rectF 显示区域
     */
    public void setShowRectF(RectF rectF) {
        mediaObject.setShowRectF(rectF);
    }

    /**
     * 当特效进行改变，调用该函数进行刷新
     */
    public void refresh() {
        mediaObject.refresh();
    }

    /**
     * 改变滤镜列表。
     *
     * @param list 滤镜列表
     */
    public void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException {
        mediaObject.changeFilterList(list);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 创建相同的照片对象
     *
     * @param object 拷贝的照片对象
     */
    public PEImageObject(PEImageObject object) {
        // Copies the MediaObject through its own copy method but not the tag; a null argument
        // throws NullPointerException.
        mediaObject = object.mediaObject.copy();
    }


    /**
     * Returns a wrapper around a copy of the media object; the tag is left null.
     */
    public PEImageObject copy() {
        return new PEImageObject(mediaObject.copy());
    }

    /**
     * Wraps the given object without copying it, so the wrapper shares that instance with the
     * caller.
     */
    private PEImageObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * 创建一个照片对象
     *
     * @param path 照片路径
     * @throws InvalidArgumentException 可能抛出错误参数异常
     */
    public PEImageObject(String path) throws InvalidArgumentException {
        // Delegates with the context that ContextUtils.getContext() returns.
        this(ContextUtils.getContext(), path);
    }

    public PEImageObject(Context context, String path) throws InvalidArgumentException {
        // Both settings are applied right after creation, so images built from a path start
        // without the default animation and with the same timeline range as those built from a
        // bitmap.
        mediaObject = new MediaObject(context, path);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setTimelineRange(0, 3);
    }

    /**
     * Bitmap构建
     */
    public PEImageObject(Bitmap bitmap) throws InvalidArgumentException {
        // Same two settings as the path constructor, so both creation routes give matching
        // objects.
        mediaObject = new MediaObject(bitmap);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setTimelineRange(0, 3);
    }

    /**
     * 获取裁剪区域
     *
     * @return 返回裁剪区域大小
     */
    public RectF getClipRectF() {
        return mediaObject.getClipRectF();
    }


    /**
     * 获取媒体路径
     *
     * @return 媒体路径
     */
    public String getMediaPath() {
        return mediaObject.getMediaPath();
    }

    /**
     * 获取mask
     */

    public MaskObject getMaskObject() {
        return mediaObject.getMaskObject();
    }

    /**
     * 设置Mask
     */

    public void setMaskObject(MaskObject maskObject) {
        mediaObject.setMaskObject(maskObject);
    }


    /**
     * 获取照片显示区域（画中画）
     */
    public RectF getShowRectF() {
        return mediaObject.getShowRectF();
    }

    /**
     * 获取照片显示角度
     */
    public int getShowAngle() {
        return mediaObject.getShowAngle();
    }

    /**
     * 获取照片旋转角度
     *
     * @return 照片旋转角度
     */
    public int getAngle() {
        return mediaObject.getAngle();

    }


    /**
     * 设置照片显示角度
     */
    public void setShowAngle(int angle) {
        mediaObject.setShowAngle(angle);
    }


    /**
     * 获取翻转模式
     *
     * @return 获取FlipType
     */
    public FlipType getFlipType() {
        return mediaObject.getFlipType();
    }

    /**
     * 获取裁剪区
     */
    public Rect getClipRect() {
        return mediaObject.getClipRect();
    }


    /**
     * 设置翻转模式
     *
     * @param type 翻转类型
     */
    public void setFlipType(FlipType type) {
        mediaObject.setFlipType(type);
    }

    public void setAspectRatioFitMode(AspectRatioFitMode fitMode) {
        mediaObject.setAspectRatioFitMode(fitMode);
    }

    /**
     * 设置裁剪区
     */
    public void setClipRect(Rect rect) {
        mediaObject.setClipRect(rect);
    }

    /**
     * 是否开启混合模式
     *
     * @param isEnabled true:开启混合模式
     */
    public void setBlendEnabled(boolean isEnabled) {
        mediaObject.setBlendEnabled(isEnabled);
    }


    /**
     * 获取滤镜列表
     *
     * @return 滤镜列表
     */
    public List<VisualFilterConfig> getFilterList() {
        return mediaObject.getFilterList();
    }

    /**
     * 设置不透明度
     *
     * @param alpha 透明度
     */
    public void setAlpha(float alpha) {
        mediaObject.setAlpha(alpha);
    }

    /**
     * 设置照片旋转角度
     *
     * @param angle 旋转角度
     */
    public void setAngle(int angle) {
        mediaObject.setAngle(angle);
    }


    /**
     * 获取不透明度
     *
     * @return 不透明度值
     */
    public float getAlpha() {
        return mediaObject.getAlpha();
    }

    /**
     * 获取照片原始宽
     */
    public int getWidthInternal() {
        return mediaObject.getWidthInternal();

    }

    /**
     * 获取照片原始高
     */
    public int getHeightInternal() {
        return mediaObject.getHeightInternal();

    }


    public boolean checkIsLandRotate() {
        return mediaObject.checkIsLandRotate();
    }


    public void setClipRectF(RectF rectF) {
        mediaObject.setClipRectF(rectF);
    }


    protected PEImageObject(Parcel in) {
        // Reads back in the order writeToParcel writes: media object first, then tag.
        mediaObject = (MediaObject) in.readParcelable(MediaObject.class.getClassLoader());
        // Uses this class's loader for the tag; when null was written, tag stays null.
        tag = in.readParcelable(getClass().getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaObject, flags);
        // Only Parcelable tags are written; any other tag is replaced by null and is lost after
        // unparceling.
        if (tag instanceof Parcelable) {
            dest.writeParcelable((Parcelable) tag, flags);
        } else {
            dest.writeParcelable(null, flags);
        }
    }

    public PEImageObject moveToDraft(String path) {
        // Lets MediaObject produce the moved object and wraps it; the tag is not carried to the
        // new wrapper.
        final MediaObject mediaObject = this.mediaObject.moveToDraft(path);
        final PEImageObject obj = new PEImageObject();
        obj.mediaObject = mediaObject;
        return obj;
    }

    private PEImageObject() {

    }

    public static final Creator<PEImageObject> CREATOR = new Creator<PEImageObject>() {
        @Override
        public PEImageObject createFromParcel(Parcel in) {
            return new PEImageObject(in);
        }

        @Override
        public PEImageObject[] newArray(int size) {
            return new PEImageObject[size];
        }
    };


    @Override
    public String toString() {
        // hashCode is not overridden in this class, so the hash shown is the identity-based one
        // inherited from Object.
        return "PEImageObject{" +
                ", hash=" + (hashCode()) +
                ", mMediaObject=" + mediaObject +
                ", mTag=" + tag +
                '}';
    }

    public String getMime() {
        return mediaObject.getMime();
    }

    /**
     * 获取原始角度
     */
    public int getOriginalAngle() {
        return mediaObject.getOriginalAngle();

    }

    /**
     * 设置新的blend
     */
    public void setBlendParameters(BlendParameters blendParameters) {
        mediaObject.setBlendParameters(blendParameters);
    }

    /**
     * 获取新的blend
     */
    public BlendParameters getBlendParameters() {
        return mediaObject.getBlendParameters();
    }


    public VisualFilterConfig.ChromaKey getChromaKey() {
        return mediaObject.getChromaKey();
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.mediaObject.setChromaKey(chromaKey);
    }

    public MediaType getMediaType() {
        return mediaObject.getMediaType();
    }

    /**
     * 是否开启混合模式
     */
    public boolean isBlendEnabled() {
        return mediaObject.isBlendEnabled();
    }

    /**
     * 获取模糊
     */
    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return mediaObject.getBlurConfig();
    }

    /**
     * 设置图片的模糊
     */
    public void setBlurConfig(VisualFilterConfig.BlurConfig config) {
        mediaObject.setBlurConfig(config);
    }


}
