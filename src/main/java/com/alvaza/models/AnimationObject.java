/*
 * Describes the state of an animated decoration at one point in time. It holds a position as a
 * rectangle or as four corner points, plus anchor, rotation, scale, opacity, clip area,
 * interpolation, visual filters, mask and blur keyframes and a user tag. It is Parcelable in a
 * versioned layout: writeToParcel emits a marker string and version 5, then the fields. The Parcel
 * constructor reads the same order and skips fields the stored version lacks, or rewinds and uses
 * readLegacy when the marker is absent. copy builds an independent duplicate that shares only the
 * tag.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个AnimationObject可代表镜头里增加的动画效果,支持配置关键帧动画
 *
 */
public class AnimationObject implements Parcelable {

    /**
     * atMetreMillis is stored as atTime, the value that getKeyFrame and getBlurKeyframe stamp onto
     * the keyframes they return.
     */
    public AnimationObject(float atMetreMillis) {
        this.atTime = atMetreMillis;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public enum AnimationInterpolation {
        LINER, ACCELERATE_DECELERATE,
        ACCELERATE,      //加速运动
        DECELERATE,     //减速运动
        CYCLE;           //循环运动

        /**
         * Indexes values() directly, so an ordinal outside 0..4 throws
         * ArrayIndexOutOfBoundsException. Parcels store the ordinal, so reordering the constants
         * changes how saved data is read.
         */
        public static AnimationInterpolation valueOf(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * Defaults to 1 and is read back only from parcels of version 4 or higher; unlike alpha,
     * setScale does not clamp it.
     */
    private float scale = 1;
    // 饰物的定位点，在整个饰物动态过程中，此锚点位置保持唯一
    private PointF anchorPoint;
    // 饰物旋转角度
    private int rotate;
    // 描述饰物范围
    private RectF rectPosition = null;
    // 裁剪后的饰物显示范围
    private Rect clipRect = null;
    // 不透明度，默认值为1，范围[0-1]
    private float alpha = 1;
    // 关键帧动画插值设置
    private AnimationInterpolation animationInterpolation;
    // 视觉效果
    private List<VisualFilterConfig> visualFilterConfigs;


    /**
     * 显示区域的四个角点坐标
     */
    private PointF lt, rt, lb, rb;
    /**
     * 是否按矩形显示
     */
    private boolean showByRectF = true;

    //用户自定义标记
    private Object tag;

    /**
     * Both keyframes are held as private copies: the setters copy incoming objects and the getters
     * return copies.
     */
    private MaskObject.KeyFrame maskKeyFrame;
    private BlurKeyframe blurKeyframe;

    private float atTime;

    /**
     * Written first by writeToParcel. The Parcel constructor compares the first string against it
     * to tell the versioned layout from the one readLegacy handles.
     */
    private final static String Identity = "180724AnimObj";
    /**
     * Tag kinds are written before the tag so the reader knows whether to read a Parcelable, a
     * Serializable or nothing.
     */
    private final static int KIND_NULL = -202;
    private final static int KIND_PARCELABLE = -200;
    private final static int KIND_SERIALIZABLE = -201;
    /**
     * Written right after the marker; the reader gates the version-dependent fields on it.
     */
    private final int version = 5;

    /**
     * @param tag 用户自己设定
     */
    public void setTAG(Object tag) {
        // The tag survives parceling only if it is Parcelable or Serializable; any other object is
        // written as KIND_NULL and reads back as null. copy shares the same reference.
        this.tag = tag;
    }

    public Object getTAG() {
        return tag;
    }


    /**
     * 添加视觉效果
     *
     * @param config 视觉效果对象
     */
    public void addVisualFilterConfig(VisualFilterConfig config) {
        // Null configs are ignored, and the list is created on the first add, so
        // getVisualFilterConfigList returns null until then.
        if (config == null) {
            return;
        }
        if (visualFilterConfigs == null){
            visualFilterConfigs = new ArrayList<>();
        }
        visualFilterConfigs.add(config);
    }

    /**
     * 获取该动画效果的视觉效果设置
     *
     * @return 视觉效果集合
     */
    public List<VisualFilterConfig> getVisualFilterConfigList(){
        return visualFilterConfigs;
    }

    /**
     * 裁剪后的饰物范围，在饰物原始图片的二维坐标系中进行裁剪区域的描述。</br>
     * 图片原始范围为(0,0)~(width,height)，其中width和height为图片的宽和高，图片左上角为坐标原点，坐标向右向下依次增大。</br>
     * 当clipRect的left &lt; right, top &lt; bottom的时候裁剪才会生效。</br>
     * 使用范例：对于一个300x500的图片，假如希望裁剪出挨着左边缘，占全屏幅，不满高的1/3的裁剪区域的话，可以设置clipRect为 {0,0,300,500/3}。</br>
     *
     * @param clipRect 裁剪区域
     * @return 返回当前动画效果对象
     */
    public AnimationObject setClipRect(Rect clipRect) {
        // Stores a copy, so later changes to the caller's Rect have no effect.
        this.clipRect = new Rect(clipRect);
        return this;
    }

    public boolean clipIsValid() {
        // Valid only if left < right and top < bottom: {0,0,300,166} is valid, while {0,0,0,166}
        // has zero width and is not.
        return clipRect != null && !clipRect.isEmpty();
    }


    /**
     * 获取裁剪区域
     *
     * @return 返回裁剪区域
     */
    public Rect getClipRect() {
        return clipRect;
    }


    /**
     * 获取当前透明度,默认为1
     */
    public float getAlpha() {
        return alpha;
    }


    /**
     * 设置当前的不透明度
     */
    public void setAlpha(float alpha) {
        // Clamped to [0,1]: 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.min(1, Math.max(0, alpha));
    }

    /**
     * 获取时间插值设置
     */
    public AnimationInterpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    /**
     * 设置时间插值,
     */
    public AnimationObject setAnimationInterpolation(AnimationInterpolation animationInterpolation) {
        this.animationInterpolation = animationInterpolation;
        return this;
    }


    /**
     * 得到当前作用于镜头内的绝对毫秒时间
     */
    public float getAtTime() {
        return atTime;
    }


    /**
     * 获取锚点坐标
     */
    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * 设置锚点坐标
     */
    public AnimationObject setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    /**
     * 获取旋转角度
     */
    public int getRotate() {
        return rotate;
    }

    /**
     * 设置旋转角度
     */
    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    /**
     * 获取动画的显示范围
     */
    public RectF getRectPosition() {
        return rectPosition;
    }

    /**
     * 设置动画的显示范围
     */
    public AnimationObject setRectPosition(RectF rectF) {
        // Copies the rectangle and switches display back to rectangle mode, overriding any corner
        // points set earlier.
        this.rectPosition = new RectF(rectF);
        this.showByRectF = true;
        return this;
    }


    /**
     * 以四个角点设置显示位置，设置后不再按矩形显示
     */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Points are kept by reference, so the caller's later edits show through; copy makes
        // independent points.
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        this.showByRectF = false;
        return this;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    /**
     * 是否使用矩形换算位置
     */
    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * 获取关键帧动画设置
     */
    public MaskObject.KeyFrame getKeyFrame() {
        // Writes this object's atTime into the stored keyframe before copying it, so the returned
        // keyframe always carries the current time.
        if (maskKeyFrame != null) {
            maskKeyFrame.setAtTime(this.atTime);
            return maskKeyFrame.copy();
        } else {
            return null;
        }
    }

    /**
     * 设置关键帧动画
     */
    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        if (keyFrame == null) {
            maskKeyFrame = null;
        } else {
            // Copying keeps the caller's object and this one independent.
            maskKeyFrame = keyFrame.copy();
        }
    }


    /**
     * 获取模糊关键帧设置
     */
    public BlurKeyframe getBlurKeyframe() {
        if (blurKeyframe != null) {
            // Same time stamping as getKeyFrame, applied to the blur keyframe.
            blurKeyframe.setAtTime(this.atTime);
            return blurKeyframe.copy();
        } else {
            return null;
        }
    }

    /**
     * 设置模糊关键帧
     */
    public void setBlurKeyframe(BlurKeyframe keyFrame) {
        if (keyFrame == null) {
            blurKeyframe = null;
        } else {
            blurKeyframe = keyFrame.copy();
        }
    }


    protected AnimationObject(Parcel in) {
        // Saved so the stream can be rewound when the first string is not the marker, because
        // readLegacy expects the data to start with atTime.
        int readPos = in.dataPosition();
        String sign = in.readString();
        if (Identity.equals(sign)) {
            int version = in.readInt();
            // Higher-version fields come first in the stream, and each is read only if the stored
            // version includes it. A version 3 parcel is read starting at the mask keyframe, with
            // the blur keyframe and scale left at their defaults.
            if (version >= 5) {
                this.blurKeyframe = in.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
            }
            if (version >= 4) {
                this.scale = in.readFloat();
            }
            if (version >= 3) {
                this.maskKeyFrame = in.readParcelable(MaskObject.KeyFrame.class.getClassLoader());
            }
            if (version >= 2) {
                // Any kind other than the two known codes, KIND_NULL included, gives a null tag.
                int kind = in.readInt();
                if (kind == KIND_PARCELABLE) {
                    this.tag = in.readParcelable(getClass().getClassLoader());
                } else if (kind == KIND_SERIALIZABLE) {
                    this.tag = in.readSerializable();
                } else {
                    this.tag = null;
                }
            }
            // From here on, the field order is the same for every versioned parcel, and from
            // atTime through showByRectF it matches readLegacy.
            this.atTime = in.readFloat();
            this.anchorPoint = in.readParcelable(PointF.class.getClassLoader());
            this.rotate = in.readInt();
            this.rectPosition = in.readParcelable(RectF.class.getClassLoader());
            this.alpha = in.readFloat();
            int ordinal = in.readInt();
            // -1 stands for no interpolation. An ordinal past the last constant also becomes null
            // instead of throwing: with five constants, 7 gives null.
            this.animationInterpolation = (ordinal == -1 || ordinal >= AnimationInterpolation.values().length) ? null : AnimationInterpolation.values()[ordinal];
            this.lt = in.readParcelable(PointF.class.getClassLoader());
            this.rt = in.readParcelable(PointF.class.getClassLoader());
            this.lb = in.readParcelable(PointF.class.getClassLoader());
            this.rb = in.readParcelable(PointF.class.getClassLoader());
            this.showByRectF = in.readByte() != 0;
            // A list written as null reads back as null, so an object with no filters keeps a null
            // list.
            this.visualFilterConfigs = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            this.clipRect = in.readParcelable(Rect.class.getClassLoader());
        } else {
            in.setDataPosition(readPos);
            readLegacy(in);
        }
    }

    @Override
    public String toString() {
        return "AnimationObject{" +
                "atTime=" + atTime +
                ", rotate=" + rotate +
                ", mShowRectF=" + rectPosition +
                '}';
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must mirror the read order in the Parcel constructor, including the
        // version-gated fields at the front.
        dest.writeString(Identity);
        dest.writeInt(version);

        dest.writeParcelable(this.blurKeyframe, flags);
        dest.writeFloat(this.scale);
        dest.writeParcelable(this.maskKeyFrame, flags);
        // Parcelable is checked first, so a tag implementing both interfaces is parceled as
        // Parcelable.
        if (tag instanceof Parcelable) {
            dest.writeInt(KIND_PARCELABLE);
            dest.writeParcelable((Parcelable) this.tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeInt(KIND_SERIALIZABLE);
            dest.writeSerializable((Serializable) this.tag);
        } else {
            dest.writeInt(KIND_NULL);
        }
        dest.writeFloat(this.atTime);
        dest.writeParcelable(this.anchorPoint, flags);
        dest.writeInt(this.rotate);
        dest.writeParcelable(this.rectPosition, flags);
        dest.writeFloat(this.alpha);
        // -1 marks a null interpolation, matching the reader.
        dest.writeInt(this.animationInterpolation == null ? -1 : this.animationInterpolation.ordinal());
        dest.writeParcelable(this.lt, flags);
        dest.writeParcelable(this.rt, flags);
        dest.writeParcelable(this.lb, flags);
        dest.writeParcelable(this.rb, flags);
        dest.writeByte(this.showByRectF ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.visualFilterConfigs);
        dest.writeParcelable(this.clipRect, flags);
    }

    public AnimationObject copy() {
        // Starts from the no-arg constructor, so any field not copied below keeps its default.
        AnimationObject animationObject = new AnimationObject();
        animationObject.atTime = this.atTime;
        animationObject.scale = this.scale;
        if (anchorPoint != null) {
            animationObject.anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        }
        animationObject.rotate = this.rotate;
        if (rectPosition != null) {
            animationObject.rectPosition = new RectF(rectPosition);
        }
        animationObject.showByRectF = this.showByRectF;
        animationObject.alpha = this.alpha;
        animationObject.animationInterpolation = this.animationInterpolation;
        if (lt != null) {
            animationObject.lt = new PointF(lt.x, lt.y);
        }
        if (rt != null) {
            animationObject.rt = new PointF(rt.x, rt.y);
        }
        if (lb != null) {
            animationObject.lb = new PointF(lb.x, lb.y);
        }
        if (rb != null) {
            animationObject.rb = new PointF(rb.x, rb.y);
        }

        // An empty filter list is not carried over: the copy's list stays null, while the source
        // keeps its empty list.
        if (visualFilterConfigs != null && visualFilterConfigs.size() > 0){
            if (animationObject.visualFilterConfigs == null) {
                animationObject.visualFilterConfigs = new ArrayList<>();
            }
            int count = visualFilterConfigs.size();
            for(int i = 0 ; i< count ; i++){
                animationObject.visualFilterConfigs.add(visualFilterConfigs.get(i).copy());
            }
        }
        if (clipRect != null) {
            animationObject.clipRect = new Rect(clipRect);
        }
        if (tag != null) {
            animationObject.tag = tag;
        }
        if (maskKeyFrame != null) {
            // setKeyFrame copies again, so the duplicate's keyframes share nothing with this
            // object.
            animationObject.setKeyFrame(maskKeyFrame.copy());
        }
        if (blurKeyframe != null) {
            animationObject.setBlurKeyframe(blurKeyframe.copy());
        }
        return animationObject;
    }

    @Deprecated
    private void readLegacy(Parcel in) {
        this.atTime = in.readFloat();
        this.anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        this.rotate = in.readInt();
        this.rectPosition = in.readParcelable(RectF.class.getClassLoader());
        this.alpha = in.readFloat();
        int ordinal = in.readInt();
        // -1 maps to null, and any other value indexes values() directly.
        this.animationInterpolation = (ordinal == -1) ? null : AnimationInterpolation.values()[ordinal];
        this.lt = in.readParcelable(PointF.class.getClassLoader());
        this.rt = in.readParcelable(PointF.class.getClassLoader());
        this.lb = in.readParcelable(PointF.class.getClassLoader());
        this.rb = in.readParcelable(PointF.class.getClassLoader());
        this.showByRectF = in.readByte() != 0;
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };

    /**
     * Leaves atTime at 0; copy calls it and then sets every field from the source.
     */
    public AnimationObject() {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
