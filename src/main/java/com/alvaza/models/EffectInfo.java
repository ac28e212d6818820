package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;

/**
 * 这是一个视频的指定区域的效果对象，用于描述单个效果信息。
 * 在{@link AddEffectOperate} 及{@link EffectOperate} 中使用.
 */
public class EffectInfo implements Parcelable, EffectResourceStore {
    /**
     * effect type
     */
    private EffectType mEffectType = EffectType.NONE;
    /**
     * Caller data set through setData. It is never parceled, so it is lost across a parcel round
     * trip.
     */
    private Object mObject;
    /**
     * 滤镜或特效id
     */
    private int mFilterId = -1;
    /**
     * 滤镜配置
     */
    private VisualFilterConfig mFilterConfig;

    //秒
    private float mDuration = 0f;


    /**
     * mPIPObject
     */
    private MediaObject mPIPMediaobject;


    /**
     * start time
     */
    private float mStartTime = 0;
    /**
     * end time
     */
    private float mEndTime = 3;
    /**
     * input and output source for special effects, input is an image, output is a video
     */
    private Object mTag;
    /**
     * Filter application range
     */
    private int nApplyRange = 1;

    /**
     * Returns the filter ID
     *
     * @return filter ID
     */
    public int getFilterId() {
        // A filter config's id takes precedence over mFilterId whenever a config is set.
        if (mFilterConfig != null) {
            return mFilterConfig.getId();
        }
        return mFilterId;
    }

    /*
     * no effect
     */
    public static final int Unknown = -1;

    public EffectInfo() {

    }

    /**
     * Create the filtered id
     *
     * @param id filter ID
     */
    public EffectInfo(int id) {
        setFilterId(id);
    }
    /**
     * Create the filtered Params
     *
     * @param params filter Params
     */

    public EffectInfo(VisualFilterConfig params) {
        setFilterConfig(params);
    }

    /**
     * Create the type of effect
     *
     * @param type effect type
     */
    public EffectInfo(EffectType type) {
        mEffectType = type;
    }

    /**
     * Setting filter ID
     *
     * @param filterid filter ID
     */
    public void setFilterId(int filterid) {
        mFilterId = filterid;
    }

    /**
     * Set the application range, different values indicate different ranges
     *
     * @param applyRange Application range
     */

    public void setApplyRange(int applyRange) {
        nApplyRange = applyRange;
    }

    /**
     * Get application range
     *
     * @return Application range
     */
    public int getApplyRange() {

        return nApplyRange;
    }

    /**
     * @return media object for PIP
     */
    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    /**
     * @param PIPMediaobject media object for PIP
     */
    public void setPIPMediaobject(MediaObject PIPMediaobject) {
        mPIPMediaobject = PIPMediaobject;
    }

    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        mFilterConfig = filterConfig;
        return this;
    }

    /**
     * 和 {@link AddEffectOperate#setDuration(float)} 作用类似，只是添加特效范围是按 {@link EffectInfo} 设置的时间范围赋值(优先级高，这边设置会覆盖)。
     *
     * @param mDuration 秒
     */
    public void setDuration(float mDuration) {
        this.mDuration = mDuration;
    }

    public float getDuration() {
        return mDuration;
    }

    /**
     * 特殊效果的输入输出源，一般图片为输入，视频为输出.
     *
     * @param object
     */
    public void setTag(Object object) {
        mTag = object;
    }

    /**
     * 获取指定区域的特效tag
     *
     * @return
     */
    public Object getTag() {
        return mTag;
    }


    private static final String VER_TAG = "181229" + "EffectInfo";
    /**
     * Each version added one field right after the tag: 5 duration, 4 PIP media, 3 apply range, 2
     * filter config. A new field goes right after ver, under the next number.
     */
    private static final int ver = 5;

    /**
     * used to describe the Parcel of contents was present.
     *
     * @return int
     */
    public int describeContents() {
        return 0;
    }


    /**
     * These markers are written before mTag so the reader knows which decoding follows. TAG_OTHER
     * means the tag was not written and reads back as null.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;

    /**
     * Writes the effect information object to a Parcel.
     *
     * @param dest, The place to write the effect information to.
     * @param flags effect information identification
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor exactly.
        dest.writeString(VER_TAG);
        dest.writeInt(ver);

        dest.writeFloat(mDuration);

        dest.writeParcelable(mPIPMediaobject, flags);
        dest.writeInt(nApplyRange);
        // writeValue also records the value's type, so a null config round-trips as null.
        dest.writeValue(mFilterConfig);
        dest.writeInt(mFilterId);
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            // A tag that is neither Parcelable nor Serializable is dropped.
            dest.writeInt(TAG_OTHER);
        }


        dest.writeInt(mEffectType.ordinal());
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);

    }


    /**
     * Create EffectInfo object from Parcel.
     *
     * @param in The Parcel to read data from.
     */
    protected EffectInfo(Parcel in) {

        // For an untagged parcel, only the type and time range are read. All other fields keep
        // their defaults.
        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            if (ver >= 5) {
                mDuration = in.readFloat();
            }
            if (ver >= 4) {
                mPIPMediaobject = in.readParcelable(MediaObject.class.getClassLoader());
            }

            if (ver >= 3) {
                nApplyRange = in.readInt();
            }

            if (ver >= 2) {

                mFilterConfig = (VisualFilterConfig) in.readValue(VisualFilterConfig.class.getClassLoader());
            }
            mFilterId = in.readInt();
            int tagIndex = in.readInt();
            if (tagIndex == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tagIndex == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }

        } else {
            in.setDataPosition(pos);
        }

        // The effect type is stored as an ordinal, so reordering EffectType breaks stored parcels.
        mEffectType = EffectType.values()[in.readInt()];
        mStartTime = in.readFloat();
        mEndTime = in.readFloat();

    }

    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };


    /**
     * Returns the EffectInfo output as a string.
     *
     * @return EffectInfo show string.
     */
    @Override
    public String toString() {
        return "EffectInfo{" +
                " hash=" + hashCode() +
                " mEffectType=" + mEffectType +
                ", nFilterId=" + mFilterId +
                ", mTag=" + mTag +
                ", mObject=" + mObject +
                '}';
    }

    /**
     * Is this a valid effect.
     *
     * @return Valid is true, invalid is false.
     */
    public boolean isValid() {
        // Valid when a non-NONE type is set, a config id is above 0, or mFilterId is not -1. So
        // filter id 0 counts as valid, while config id 0 does not.
        return !(mEffectType == null || mEffectType == EffectType.NONE) || ((mFilterConfig != null && mFilterConfig.getId() > 0) || (mFilterId != Unknown));
    }

    /**
     * Return effect type
     *
     * @return effect type
     */
    public EffectType getEffectType() {
        return mEffectType;
    }

    /**
     * Setting effect type
     *
     * @param type effect type
     */
    public void setEffectType(EffectType type) {
        mEffectType = type;
    }

    /**
     * Get the start time of an effect
     *
     * @return start time
     */
    public float getStartTime() {
        return mStartTime;
    }

    /**
     * Get the end time of an effect
     *
     * @return end time
     */
    public float getEndTime() {
        return mEndTime;
    }

    /**
     * Set the time range of an effect
     *
     * @param mStartTime start time
     * @param mEndTime   end time
     * @return Return the current effect object
     * @see #setTimelineRange(float, float)
     */
    @Deprecated
    public EffectInfo setTimeRange(float mStartTime, float mEndTime) {
        return setTimelineRange(mStartTime, mEndTime);
    }

    /**
     * Set the time range of the current effect
     *
     * @param mStartTime the start time of the effect, default is 0 .
     * @param mEndTime   the end time of the effect, default is 3 .
     */
    public EffectInfo setTimelineRange(float mStartTime, float mEndTime) {
        // No check that start is before end.
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        return this;
    }

    /**
     * Shift in time
     *
     * @param deltaStartTime Shift in time
     */
    public void offset(float deltaStartTime) {
        // Both ends move by the same delta, so the length is kept. A negative delta can push start
        // below 0.
        mStartTime += deltaStartTime;
        mEndTime += deltaStartTime;
    }

    /**
     * 设置 EffectInfo object，(检查不可修改)
     *
     * @param obj 使用者封装的对象。
     */
    @Override
    public void setData(Object obj) {
        mObject = obj;
    }

    /**
     * get the EffectInfo object。
     */
    @Override
    public Object getData() {
        return mObject;
    }


    /**
     * copy EffectInfo object
     *
     * @return EffectInfo
     * @see #EffectInfo()
     */
    public EffectInfo copy() {
        // The config is deep-copied, but data, tag and PIP media are shared. mFilterId takes
        // getFilterId(), so an original with id -1 and config id 7 gives a copy with mFilterId 7.
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.nApplyRange = nApplyRange;
        if (getFilterConfig() != null) {
            effectInfo.mFilterConfig = getFilterConfig().copy();
        }
        effectInfo.setFilterId(getFilterId());

        effectInfo.setDuration(getDuration());
        effectInfo.setTimelineRange(getStartTime(), getEndTime());
        effectInfo.setEffectType(getEffectType());
        effectInfo.setData(getData());
        effectInfo.setTag(getTag());
        effectInfo.setPIPMediaobject(mPIPMediaobject);


        return effectInfo;
    }

    /**
     * 获取效果的标识。
     *
     * @return 返回一个唯一的ID {@link EffectType} , {@link #getFilterId}.
     */
    public int getKey() {
        // With a config set, the key is the config's hashCode. Otherwise it is the filter id, or
        // the type ordinal when no id is set.
        if (this.getFilterConfig() != null) {
            return this.getFilterConfig().hashCode();
        }
        return this.getFilterId() == Unknown ? this.getEffectType().ordinal() : this.getFilterId();
    }

    /**
     * 构建特效参数信息。
     *
     * @return {@link VisualM.EffectParams}
     */
    public VisualM.EffectParams build() {

        VisualM.EffectParams effectParam = new VisualM.EffectParams();
        // Because this uses getFilterId, a config's id wins over mFilterId.
        effectParam.variant = this.getFilterId();
        // Seconds to milliseconds, truncated: 1.5 gives 1500. A zero or negative duration leaves
        // the params default.
        if (mDuration > 0) {
            effectParam.setDuration((int) (mDuration * 1000f));
        }
        effectParam.setTimeRange(MiscUtils.s2ms(this.getStartTime()), MiscUtils.s2ms(this.getEndTime()));
        return effectParam;
    }
}
