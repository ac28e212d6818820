/*
 * Describes one blend-effect clip: a source media path, an optional mask path, an effect kind, a
 * timeline range, a source trim range, repeat, size, FPS, filter type and a chroma key colour.
 * Setters shape the object, getDuration falls back to probing the media when no timeline range is
 * set, and copy duplicates it for editing. writeToParcel and the Parcel constructor must stay in
 * the same field order; the reader checks for a leading version tag so that parcels written
 * without one still load.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;

public class BlendEffectObject implements Parcelable {

    /**
     * Written first by writeToParcel; the Parcel constructor compares the first string against it
     * to choose between the versioned layout and the older layout that starts directly with the
     * media path.
     */
    private static final String VER_TAG = "191218BlendObj";
    /**
     * Layout version written right after the tag; the reader takes the trim start and end only
     * when this is at least 2, and the chroma colour only when it is at least 1.
     */
    private static final int VER = 2;
    private static final String TAG = "BlendEffectObject";

    public static final Creator<BlendEffectObject> CREATOR = new Creator<BlendEffectObject>() {
        @Override
        public BlendEffectObject createFromParcel(Parcel in) {
            return new BlendEffectObject(in);
        }

        @Override
        public BlendEffectObject[] newArray(int size) {
            return new BlendEffectObject[size];
        }
    };
    /**
     * 源视频/图片
     */
    private String mMediaPath;
    /**
     * mask like 黑白视频
     */
    private String mMaskMediaPath;
    /**
     * mask 源视频的裁剪方式
     */
    private EffectMaskClipType mMaskClipType;
    /**
     * Parcelled as its ordinal, or -1 for null, so reordering or inserting EffectObjectType
     * constants changes what earlier parcels decode to.
     */
    private EffectObjectType mEffectObjectType;
    /**
     * 时间轴裁剪
     */
    private float mTimelineFrom = 0;
    private float mTimelineTo = 0;
    /**
     * 源视频裁剪
     */
    private float mTrimStart = 0;
    private float mTrimEnd = 0;
    /**
     * 自定时长时 是否重复播放
     */
    private boolean isRepeat;
    /**
     * 尺寸
     */
    private float width;
    private float height;
    private boolean mForceSWDecoder = false;
    /**
     * Written to and read from the parcel as a plain string, with no check against a set of
     * values.
     */
    private String mFilterType = "video";
    /**
     * 默认是绿色
     */
    private int mChromaColor = 0xff00ff00;
    private int mFPS;
    /**
     * Transient and never written by writeToParcel or set by copy, so it is null after
     * unparcelling and on every copy.
     */
    public transient Object tag;

    /**
     * Reads fields in exactly the order writeToParcel writes them; any new field must be added to
     * both methods at the same position.
     */
    protected BlendEffectObject(Parcel in) {
        // 有版本头时读取新增字段，否则按旧格式从头读取
        int cur = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            int verVal = in.readInt();
            if (verVal >= 2) {
                mTrimStart = in.readFloat();
                mTrimEnd = in.readFloat();
            }
            if (verVal >= 1) {
                mChromaColor = in.readInt();
            }
        } else {
            // Rewinds so the string just read is read again below as the media path of an
            // old-layout parcel.
            in.setDataPosition(cur);
        }
        mMediaPath = in.readString();
        mMaskMediaPath = in.readString();
        int tmp = in.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal beyond the current
        // enum would throw.
        mEffectObjectType = tmp == -1 ? null : EffectObjectType.values()[tmp];
        mTimelineFrom = in.readFloat();
        mTimelineTo = in.readFloat();
        isRepeat = in.readByte() != 0;
        mFilterType = in.readString();
        mFPS = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    /**
     * Uses left-right mask clipping as the default.
     */
    public BlendEffectObject(String path, EffectObjectType type) {
        this(path, type, EffectMaskClipType.MASK_CLIP_LR);
    }

    public BlendEffectObject(String path, EffectObjectType type, EffectMaskClipType clipType) {
        setMediaPath(path);
        this.mEffectObjectType = type;
        mMaskClipType = clipType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BlendEffectObject{");
        sb.append("hash='").append(hashCode()).append('\'');
        sb.append(",mMediaPath='").append(mMediaPath).append('\'');
        sb.append(", mMaskMediaPath='").append(mMaskMediaPath).append('\'');
        sb.append(", mEffectObjectType=").append(mEffectObjectType);
        sb.append(", mTimelineFrom=").append(mTimelineFrom);
        sb.append(", mTimelineTo=").append(mTimelineTo);
        sb.append(", mTrimStart=").append(mTrimStart);
        sb.append(", mTrimEnd=").append(mTrimEnd);
        sb.append(", isRepeat=").append(isRepeat);
        sb.append(", mFilterType='").append(mFilterType).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public BlendEffectObject copy() {
        final BlendEffectObject object = new BlendEffectObject(mMediaPath,
                mEffectObjectType);
        object.mMaskMediaPath = mMaskMediaPath;
        object.mTimelineFrom = mTimelineFrom;
        object.mTimelineTo = mTimelineTo;
        object.mTrimStart = mTrimStart;
        object.mTrimEnd = mTrimEnd;
        object.isRepeat = isRepeat;
        object.mFilterType = mFilterType;
        object.mFPS = mFPS;
        object.width = width;
        object.height = height;
        object.mChromaColor = mChromaColor;
        object.mMaskClipType = mMaskClipType;
        return object;
    }

    public EffectMaskClipType getMaskClipType() {
        return mMaskClipType;
    }

    public int getChromaColor() {
        return mChromaColor;
    }

    /**
     * @param color 色彩， 需要带透明色
     */
    public BlendEffectObject setChromaColor(int color) {
        mChromaColor = color;
        return this;
    }

    /**
     * like  创建时使用的路径
     */
    public BlendEffectObject setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
        return this;
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * An inverted range such as 5 to 2 is only logged; both values are still stored unchanged.
     */
    public void setTimeRange(float start, float end) {
        if (start > end) {
            LogUtil.w(TAG, "setTimeRange: trim error " + start + " <> " + end);
        }
        mTrimStart = start;
        mTrimEnd = end;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public String getMaskMediaPath() {
        return mMaskMediaPath;
    }

    public BlendEffectObject setMaskMediaPath(String maskMediaPath) {
        mMaskMediaPath = maskMediaPath;
        return this;
    }

    /**
     * A null or empty mask path counts as the same media. For example, mask "" with media "a.mp4"
     * gives true, while mask "b.mp4" gives false.
     */
    public boolean isSameMediaPath() {
        if (TextUtils.isEmpty(mMaskMediaPath))
            return true;
        return TextUtils.equals(mMaskMediaPath, mMediaPath);
    }

    /**
     * The global CoreHelper setting takes precedence, so this returns true whenever that is set,
     * whatever this object's own flag holds.
     */
    public boolean isForceSWDecoder() {
        if (CoreHelper.isForceSWDecoder())
            return true;
        return mForceSWDecoder;
    }

    public BlendEffectObject setForceSWDecoder(boolean forceSWDecoder) {
        mForceSWDecoder = forceSWDecoder;
        return this;
    }

    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    public void setTimelineRange(float from, float to) {
        this.mTimelineFrom = from;
        this.mTimelineTo = to;
    }

    public float getTimelineTo() {
        return mTimelineTo;
    }

    /**
     * With timeline 2 to 5 this returns 3. With the default 0 to 0 the result is 0, so if the
     * media path is non-empty, the value from BaseVirtual.getMediaInfo for that path is returned
     * instead.
     */
    public float getDuration() {
        float value = mTimelineTo - mTimelineFrom;
        if ((Float.isNaN(value) || value <= 0) && !TextUtils.isEmpty(mMediaPath)) {
            value = BaseVirtual.getMediaInfo(mMediaPath, null);
        }
        return value;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public EffectObjectType getEffectObjectType() {
        return mEffectObjectType;
    }

    public int getFPS() {
        return mFPS;
    }

    public void setFPS(int fps) {
        mFPS = fps;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getFilterType() {
        return mFilterType;
    }

    public void setFilterType(String filterType) {
        mFilterType = filterType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version go first so the reader can detect this layout; the field order here
        // must match the Parcel constructor.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);
        dest.writeInt(mChromaColor);
        dest.writeString(mMediaPath);
        dest.writeString(mMaskMediaPath);
        // Null is encoded as -1, which the reader maps back to null.
        dest.writeInt(mEffectObjectType == null ? -1 : mEffectObjectType.ordinal());
        dest.writeFloat(mTimelineFrom);
        dest.writeFloat(mTimelineTo);
        dest.writeByte(isRepeat ? (byte) 1 : (byte) 0);
        dest.writeString(mFilterType);
        dest.writeInt(mFPS);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum EffectObjectType {
        SCREEN,
        MASK,
        CHROMA,
    }

    public enum EffectMaskClipType {
        MASK_CLIP_LR,
        MASK_CLIP_TB,
    }
}
