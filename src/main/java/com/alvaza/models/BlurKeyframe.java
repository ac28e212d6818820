/*
 * A single blur keyframe: blur type, normalised centre, intensity and inner radius, plus the time
 * at which the keyframe sits. Setters clamp the centre, intensity and radius to 0..1 and return
 * this so calls can chain. build pairs this frame with a following one into effect parameters that
 * run from one set of values to the other. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

public class BlurKeyframe implements Parcelable {
    /**
     * The centre goes through the clamping setter, so a parcelled value outside 0..1 is clamped on
     * reading.
     */
    protected BlurKeyframe(Parcel in) {
        int tmpBlurType = in.readInt();
        blurType = tmpBlurType == -1 ? null : VisualFilterConfig.BlurConfig.BlurType.values()[tmpBlurType];
        PointF pointF = in.readParcelable(PointF.class.getClassLoader());
        setCenterPointF(pointF.x, pointF.y);
        intensity = in.readFloat();
        innerRadius = in.readFloat();
        atTime = in.readFloat();
    }

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
    }

    public static final Creator<BlurKeyframe> CREATOR = new Creator<BlurKeyframe>() {
        @Override
        public BlurKeyframe createFromParcel(Parcel in) {
            return new BlurKeyframe(in);
        }

        @Override
        public BlurKeyframe[] newArray(int size) {
            return new BlurKeyframe[size];
        }
    };

    /**
     * Copies values into a new keyframe's own centre point through the setters, so the copy never
     * shares the PointF with this one.
     */
    public BlurKeyframe copy(){
        BlurKeyframe frameObj = new BlurKeyframe(blurType);
        frameObj.setCenterPointF(centerPointF)
                .setInnerRadius(innerRadius)
                .setIntensity(intensity)
                .setAtTime(atTime);
        return frameObj;
    }

    /**
     * Final and only changed in place by set, so a PointF handed in is copied and never kept.
     */
    private final PointF centerPointF = new PointF(0.5f, 0.5f);
    private VisualFilterConfig.BlurConfig.BlurType blurType;
    private float intensity = 0.1f;
    private float innerRadius = 0;
    private float atTime;//关键帧起始位置

    public BlurKeyframe setBlurType(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
        return this;
    }

    public BlurKeyframe setCenterPointF(PointF centerPointF) {
        return setCenterPointF(centerPointF.x, centerPointF.y);
    }

    /**
     * Each coordinate is clamped separately; for example, (1.4, -0.2) is stored as (1, 0).
     */
    public BlurKeyframe setCenterPointF(float x,float y) {
        this.centerPointF.set(Math.max(0, Math.min(1, x)), Math.max(0, Math.min(1, y)));
        return this;
    }

    /**
     * Clamped to 0..1; for example, 2.5 becomes 1.
     */
    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = Math.max(0, Math.min(1, innerRadius));
        return this;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = Math.max(0, Math.min(1, intensity));
        return this;
    }

    public BlurKeyframe setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() {
        return blurType;
    }

    /**
     * Returns the internal instance; changing it bypasses the clamping and alters this keyframe.
     */
    public PointF getCenterPointF() {
        return centerPointF;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getAtTime() {
        return atTime;
    }

    // 以当前帧为起点、params 为终点生成特效参数
    public VisualM.EffectParams build(BlurKeyframe params){
        VisualM.EffectParams effectParams = new VisualM.EffectParams();
        // The Gaussian type gets its own variant and no inner radius entry.
        if (blurType == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN)
            effectParams.variant = 0x1000C;
        else {
            // The radial type holds inner radius at 0 at both ends; every other non-Gaussian type
            // runs it from this frame's radius to the next one's.
            if (blurType == VisualFilterConfig.BlurConfig.BlurType.RADIAL)
                effectParams.put("innerRadius", 0, 0);
            else {
                effectParams.put("innerRadius", innerRadius, params.innerRadius);
            }
            effectParams.variant = 0x1001B;
        }
        // Intensity is put under both "default" and "strength" with the same start and end values.
        effectParams.put("default", intensity, params.intensity);
        effectParams.put("center", centerPointF, params.centerPointF);// 中心点
        effectParams.put("strength", intensity, params.intensity);

        return effectParams;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as -1, which the reader maps back to null; ordinals depend on the
        // BlurType constant order.
        dest.writeInt(blurType == null ? -1 : blurType.ordinal());
        dest.writeParcelable(centerPointF, flags);
        dest.writeFloat(intensity);
        dest.writeFloat(innerRadius);
        dest.writeFloat(atTime);
    }
}
