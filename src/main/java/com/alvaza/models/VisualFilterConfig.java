/*
 * Holds the parameter set of one video effect and turns it into a VisualM.EffectParams through
 * build(), which writes every base value under a fixed key and then lets each nested subclass add
 * its own keys. Unset float parameters are kept as Float.NaN, and the range-checked setters leave
 * a field unchanged when the input falls outside their bounds. isValid() reports whether an id or
 * one of the main values has been set. The state is saved to a Parcel behind a tag and version
 * header, and each subclass appends its own fields after the base block and reads them back in the
 * same order through its own CREATOR. copy() and the private copyBase helper duplicate the state,
 * and Liquify also records brush tracks and railings and packs them into a byte array for the
 * effect.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.PooledByteWriter;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 视频特效的滤镜配置
 */
public class VisualFilterConfig implements Parcelable {
    /**
     * 原图
     *
     * @see #getId()
     * @see #setId(int)
     */
    @Deprecated
    public static final int FILTER_ID_COLD = 0;
    /**
     * 滤镜ACV filter type：1 ，灰度图
     */
    public static final int FILTER_ID_GRAY = 1;
    /**
     * 滤镜ACV filter type：2 ，褐色图
     */
    public static final int FILTER_ID_SEPIA = 2;
    /**
     * @see #getId()
     * @see #setId(int)
     */
    @Deprecated
    public static final int FILTER_ID_WARM = 0;
    /**
     * @see #getId()
     * @see #setId(int)
     */
    public static final int FILTER_ID_NORMAL = 0;
    /**
     * @see #getId()
     * @see #setId(int)
     */
    public static final int FILTER_ID_LOOKUP = 65537;
    /**
     * Ids at or above FILTER_ID_LOOKUP take their main strength from the default value, and the
     * float[] constructor uses that bound to decide how to read its array.
     */
    public static final int FILTER_ID_BEAUTIFY = 65549;
    public static final int FILTER_ID_GAUSSIAN_BLUR = 65548;
    public static final int FILTER_ID_DARK = 65547;
    public static final int FILTER_ID_PIXELATE = 65554;
    public static final int FILTER_ID_ECHO = 65557;
    public static final int FILTER_ID_VIGNETTE = 65553;
    /**
     * 滤镜ACV filter type：5 ，滤镜ACV赋值
     */
    @Deprecated
    public static final int FILTER_ID_ACV_START = 5;
    /**
     * Builds a plain VisualFilterConfig from a Parcel. Data written by a subclass must be read
     * through that subclass's own CREATOR, because its extra fields follow the base block.
     */
    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            return new VisualFilterConfig(in);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
    /**
     * The type.
     */
    public String type;
    /**
     * Version written right after VER_TAG. readFromParcel reads every version-gated field group
     * whose version is at or below the stored one.
     */
    private static final int VER = 5;
    /**
     * Header string written first by writeToParcel. readFromParcel compares the first string it
     * reads with it to tell versioned data from data without a header.
     */
    private static final String VER_TAG = "200108" + "VisualFilter";
    private float mGraininess;
    private float mLightSensation;
    private float mFade;
    private float mTintValue;
    private float mShadowsValue;
    private float mHighlightsValue;
    private float mStartTime;
    private float mEndTime;
    private float mFeatherX;
    /**
     * Integer default, kept apart from mDefaultValue. build() sends it under the "default" key
     * only when the id is 65560, the id ChromaKey uses for its color.
     */
    private int mDefaultIntegerValue;
    private int mId;
    private float mSharpenValue;
    private float mBrightness;
    private float mExposure;
    private float mContrast;
    private float mSaturation;
    private float mTemperature;
    /**
     * Main strength for ids at or above FILTER_ID_LOOKUP. SkinBeauty stores its beauty level here
     * and BlurConfig its Gaussian intensity.
     */
    private float mDefaultValue;
    private String mFilterFilePath;
    /**
     * Seconds. It is never written to the Parcel, so subclass copies that go through a Parcel
     * restore it with copyBase.
     */
    private float mDuration;

    /**
     * Sets every float parameter to Float.NaN, the marker that build() and isValid() treat as
     * unset, and sets the id to 0, which equals FILTER_ID_NORMAL. Every public and subclass
     * constructor runs this first, directly or through this(id) or the implicit super().
     */
    private VisualFilterConfig() {
        mId = 0;
        mDefaultValue = Float.NaN;
        mDefaultIntegerValue = 0;

        mBrightness = Float.NaN;
        mExposure = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mSharpenValue = Float.NaN;
        mTemperature = Float.NaN;
        mTintValue = Float.NaN;

        mShadowsValue = Float.NaN;
        mHighlightsValue = Float.NaN;

        mGraininess = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;

        mFeatherX = Float.NaN;
        mStartTime = Float.NaN;
        mEndTime = Float.NaN;
        mDuration = Float.NaN;

        // getClass() returns the runtime class, so a subclass instance records its own nested
        // class name here. The field is not copied or parceled.
        type = getClass().getName();
    }

    public VisualFilterConfig(int id) {
        this();
        this.mId = id;
    }

    /**
     * 亮度 brightness[-1, 1]
     * <p>曝光 exposure[-10, 10]
     * <p>对比度 contrast
     * <p>饱和 saturation
     * <p>色相 hue
     */
    public VisualFilterConfig(int id,
                              float brightness, float exposure,
                              float contrast, float saturation, float hue) {
        // These fields are assigned directly, so unlike setBrightness and the other setters no
        // range check applies. The hue argument goes into mTintValue, the same field setTint and
        // getTint use.
        this(id);
        this.mBrightness = brightness;
        this.mExposure = exposure;
        this.mContrast = contrast;
        this.mSaturation = saturation;
        this.mTintValue = hue;
    }

    /**
     * ACV 渐变
     *
     * @param id             id
     * @param filterFilePath 过渡滤镜文件路径
     */
    @Deprecated
    public VisualFilterConfig(int id, String filterFilePath) {
        this(id);
        this.mFilterFilePath = filterFilePath;
    }

    protected VisualFilterConfig(Parcel in) {
        // The no-argument constructor runs first, so any field the Parcel does not hold keeps its
        // NaN default.
        this();
        readFromParcel(in);
    }

    /**
     * lookup
     *
     * @param filterFilePath 过渡滤镜文件路径
     */
    public VisualFilterConfig(String filterFilePath) {
        // A path alone always gives a lookup filter. build() sends the path only while the id
        // stays FILTER_ID_LOOKUP and the path is not empty.
        this(FILTER_ID_LOOKUP);
        this.mFilterFilePath = filterFilePath;
    }

    public VisualFilterConfig(int id, int defaultValue) {
        this(id);
        // Java picks this overload for int arguments, so new VisualFilterConfig(id, 5) sets the
        // integer default and leaves mDefaultValue at NaN. Writing 5f reaches the float overload
        // instead.
        setDefaultValue(defaultValue);
    }

    /**
     * @param id           滤镜id
     * @param defaultValue 默认值
     * @see #VisualFilterConfig(int, float, float, float, float, float)
     */
    public VisualFilterConfig(int id, float defaultValue) {
        this(id);
        setDefaultValue(defaultValue);
    }

    public VisualFilterConfig(int id, float[] defaultValues) {
        this(id);
        // A null array leaves every parameter unset.
        if (defaultValues != null) {
            // Ids at or above FILTER_ID_LOOKUP use only the first element, as the default value.
            // Lower ids map the elements by position.
            if (id >= FILTER_ID_LOOKUP) {
                if (defaultValues.length > 0) {
                    setDefaultValue(defaultValues[0]);
                }
            } else {
                // The positions are brightness, exposure, contrast, saturation, tint and sharpen,
                // each passed through its range-checked setter. For example {0.2f, 20f, 1.5f} with
                // id 1 gives brightness 0.2, leaves exposure at NaN because 20 lies outside [-10,
                // 10], and sets contrast to 1.5. Elements past the sixth are ignored.
                if (defaultValues.length > 0) {
                    setBrightness(defaultValues[0]);
                }
                if (defaultValues.length > 1) {
                    setExposure(defaultValues[1]);
                }
                if (defaultValues.length > 2) {
                    setContrast(defaultValues[2]);
                }
                if (defaultValues.length > 3) {
                    setSaturation(defaultValues[3]);
                }
                if (defaultValues.length > 4) {
                    setTint(defaultValues[4]);
                }
                if (defaultValues.length > 5) {
                    setSharpen(defaultValues[5]);
                }
            }
        }
    }

    /**
     * 获取id
     *
     * @return the id
     * @see #FILTER_ID_NORMAL
     * @see #FILTER_ID_LOOKUP
     * @see #FILTER_ID_BEAUTIFY
     */
    public int getId() {
        return mId;
    }

    /**
     * 检测是否有效
     *
     * @return 默认false
     */
    public boolean isValid() {
        // True when the id is not FILTER_ID_NORMAL, or when at least one of the nine listed fields
        // is not NaN. For example new VisualFilterConfig(0) gives false and gives true after
        // setBrightness(0.2f). Shadows, highlights, graininess, light sensation, fade, the time
        // range and the file path are not part of this test.
        return mId != FILTER_ID_NORMAL
                || (!Float.isNaN(mBrightness)
                || !Float.isNaN(mExposure)
                || !Float.isNaN(mContrast)
                || !Float.isNaN(mSaturation)
                || !Float.isNaN(mTemperature)
                || !Float.isNaN(mTintValue)
                || !Float.isNaN(mSharpenValue)
                || !Float.isNaN(mDefaultValue)
                || !Float.isNaN(mFeatherX)

        );
    }

    /**
     * 复位所有参数Filter，保留Id、FilePath不变
     */
    public void resetParams() {
        // Sets every parameter back to NaN, the same unset marker the constructor uses. The
        // range-checked setters reject NaN, so this is the way to clear most values. The id, file
        // path, time range, duration and integer default are kept.
        mDefaultValue = Float.NaN;

        mBrightness = Float.NaN;
        mExposure = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mTemperature = Float.NaN;
        mTintValue = Float.NaN;
        mSharpenValue = Float.NaN;
        mFeatherX = Float.NaN;

        mHighlightsValue = Float.NaN;
        mShadowsValue = Float.NaN;

        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mGraininess = Float.NaN;
    }

    /**
     * 设置id
     *
     * @param id the id
     * @see #FILTER_ID_NORMAL
     * @see #FILTER_ID_LOOKUP
     * @see #FILTER_ID_BEAUTIFY
     */
    public VisualFilterConfig setId(int id) {
        // Negative ids are clamped to 0, so setId(-3) gives FILTER_ID_NORMAL. SkinBeauty and
        // ChromaKey override this to ignore ids they do not accept.
        mId = Math.max(id, 0);
        return this;
    }

    /**
     * 设置默认值
     *
     * @param defaultValue the default value
     * @see #VisualFilterConfig(int, float[])
     */
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        mDefaultValue = defaultValue;
        return this;
    }

    public VisualFilterConfig setDefaultValue(int defaultValue) {
        mDefaultIntegerValue = defaultValue;
        return this;
    }

    /**
     * Gets default integer value.
     *
     * @return the default integer value
     */
    public int getDefaultIntegerValue() {
        return mDefaultIntegerValue;
    }

    /**
     * 获取默认值
     *
     * @return the default value
     * @see #VisualFilterConfig(int, float[])
     */
    public float getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * 设置周边模糊范围
     *
     * @param x the x
     */
    public VisualFilterConfig setFeatherX(float x) {
        // Clamps into [0, 1] instead of rejecting the input, so 1.4 becomes 1 and -0.2 becomes 0.
        // A NaN input passes through Math.min and Math.max unchanged and clears the value.
        mFeatherX = Math.max(0, Math.min(1, x));
        return this;
    }

    /**
     * 获取周边模糊值
     */
    public float getFeatherX() {
        return mFeatherX;
    }


    /**
     * 获取亮度
     *
     * @return the brightness
     */
    public float getBrightness() {
        return mBrightness;
    }


    /**
     * 亮度
     *
     * @param brightness -1-1,默认为0
     */
    public VisualFilterConfig setBrightness(float brightness) {
        // Out-of-range input, and NaN, leave the previous value in place without any error, so
        // setBrightness(1.5f) on a new object keeps NaN. The other setters below that use an if
        // check follow the same rule with their own bounds.
        if (brightness >= -1F && brightness <= 1F) {
            this.mBrightness = brightness;
        }
        return this;
    }

    /**
     * 获取曝光
     *
     * @return the exposure
     */
    public float getExposure() {
        return mExposure;
    }



    /**
     * 曝光
     *
     * @param exposure -10~10 ，默认为0
     */
    public VisualFilterConfig setExposure(float exposure) {
        // Both bounds are inclusive, so -10 and 10 are accepted.
        if (exposure >= -10 && exposure <= 10) {
            this.mExposure = exposure;
        }
        return this;
    }

    /**
     * 获取对比度
     *
     * @return the contrast
     */
    public float getContrast() {
        return mContrast;
    }


    /**
     * 对比度
     *
     * @param contrast 0-4,默认为1
     */
    public VisualFilterConfig setContrast(float contrast) {
        // The range is [0, 4], and 0 is accepted.
        if (contrast >= 0 && contrast <= 4F) {
            this.mContrast = contrast;
        }
        return this;
    }

    /**
     * 获取饱和
     *
     * @return the saturation
     */
    public float getSaturation() {
        return mSaturation;
    }


    /**
     * 饱和
     *
     * @param saturation 0-2 ，默认为1
     */
    public VisualFilterConfig setSaturation(float saturation) {
        if (saturation >= 0 && saturation <= 2F) {
            this.mSaturation = saturation;
        }
        return this;
    }

    /**
     * Gets 白平衡
     *
     * @return the white balance
     * @deprecated use {@link #getTint()}
     */
    @Deprecated
    public float getWhiteBalance() {
        return getTint();
    }

    /**
     * 白平衡
     *
     * @param whiteBalance the white balance
     * @see #setTint(float)
     * @deprecated
     */
    @Deprecated
    public VisualFilterConfig setWhiteBalance(float whiteBalance) {
        // Forwards to setTint, so white balance and tint share mTintValue and the same [-1, 1]
        // check.
        return setTint(whiteBalance);
    }

    /**
     * 获取温度
     *
     * @return the temperature
     */
    public float getTemperature() {
        return mTemperature;
    }


    /**
     * 温度
     *
     * @param temperature (-1.0,1.0~1),
     *                    <h2>取决于滤镜算法</h2>
     */
    public VisualFilterConfig setTemperature(float temperature) {
        // The range is [-1, 1]. No constructor fills this field; only this setter, copy, copyBase
        // or a Parcel do.
        if (temperature >= -1F && temperature <= 1F) {
            this.mTemperature = temperature;
        }
        return this;
    }

    /**
     * 获取色相
     *
     * @return TintValue
     */
    public float getTint() {
        return mTintValue;
    }


    /**
     * 色相
     *
     * @param tintValue -1-1
     */
    public VisualFilterConfig setTint(float tintValue) {
        if (tintValue >= -1F && tintValue <= 1F) {
            this.mTintValue = tintValue;
        }
        return this;
    }

    /**
     * 获取阴影
     */
    public float getShadows() {
        return mShadowsValue;
    }


    /**
     * 阴影
     *
     * @param shadowsValue 0-1
     */
    public VisualFilterConfig setShadows(float shadowsValue) {
        // The range is [0, 1] inclusive, and the same rule holds for highlights below.
        if (shadowsValue >= 0F && shadowsValue <= 1F) {
            this.mShadowsValue = shadowsValue;
        }
        return this;
    }

    /**
     * 获取高光
     */
    public float getHighlights() {
        return mHighlightsValue;
    }


    /**
     * 高光
     *
     * @param highlightsValue 0-1
     */
    public VisualFilterConfig setHighlights(float highlightsValue) {
        if (highlightsValue >= 0F && highlightsValue <= 1F) {
            this.mHighlightsValue = highlightsValue;
        }
        return this;
    }

    /**
     * 获取锐度
     *
     * @return the sharpen
     */
    public float getSharpen() {
        return mSharpenValue;
    }


    /**
     * 锐度
     *
     * @param sharpenValue 0-1
     */
    public VisualFilterConfig setSharpen(float sharpenValue) {
        if (sharpenValue >= 0 && sharpenValue <= 1F) {
            this.mSharpenValue = sharpenValue;
        }
        return this;
    }


    /**
     * 获取颗粒度
     *
     * @return the graininess
     */
    public float getGraininess() {
        return mGraininess;
    }


    /**
     * 颗粒度,粒状感
     *
     * @param graininess 0-1，默认为0
     */
    public VisualFilterConfig setGraininess(float graininess) {
        if (graininess >= 0 && graininess <= 1F) {
            this.mGraininess = graininess;
        }
        return this;
    }

    /**
     * Gets 光感
     *
     * @return the light sensation
     */
    public float getLightSensation() {
        return mLightSensation;
    }


    /**
     * 光感/冷暖 lightsensation(-1~1)
     *
     * @param lightSensation -1-1
     */
    public VisualFilterConfig setLightSensation(float lightSensation) {
        // The range is [-1, 1] inclusive, and a rejected value leaves the field untouched.
        if (lightSensation >= -1 && lightSensation <= 1F) {
            this.mLightSensation = lightSensation;
        }
        return this;
    }

    /**
     * 雾化
     *
     * @return the fade
     */
    public float getFade() {
        return mFade;
    }


    /**
     * 雾化/褪色
     *
     * @param fade 0-1，默认0
     */
    public VisualFilterConfig setFade(float fade) {
        if (fade >= 0 && fade <= 1F) {
            this.mFade = fade;
        }
        return this;
    }

    /**
     * 获取滤镜文件
     *
     * @return the filter file path
     */
    public String getFilterFilePath() {
        return mFilterFilePath;
    }

    /**
     * 设置滤镜文件，对应{@link #FILTER_ID_LOOKUP}
     *
     * @param resourceFilePath the resource file path
     */
    public VisualFilterConfig setFilterFilePath(String resourceFilePath) {
        // There is no validation. The path reaches build() output only when the id is
        // FILTER_ID_LOOKUP.
        this.mFilterFilePath = resourceFilePath;
        return this;
    }

    /**
     * 有效区间
     *
     * @return 负数表示非有效，单位为秒
     * @see #setTimelineRange(float, float)
     */
    public float getStartTime() {
        // NaN until setTimelineRange is called. build() sends a range only when the start is at
        // least 0 and the end is greater than the start.
        return mStartTime;
    }

    /**
     * 有效区间，单位为秒
     * <br>如果区间无效默认为应用所有片段
     *
     * @see #setTimelineRange(float, float)
     */
    public float getEndTime() {
        return mEndTime;
    }

    /**
     * 设置有效区间
     * <br>注意：区间必须属于起点位置片段的区间内，否则将不会应用
     * <br>
     *
     * @param mStartTime 起点时间单位为秒
     * @param mEndTime   终点时间单位为秒
     * @see #setDuration(float)
     */
    public VisualFilterConfig setTimelineRange(float mStartTime, float mEndTime) {
        // Stored as given, without checks. An inverted or negative range is kept but dropped in
        // build(), which leaves the effect with no time range.
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        return this;
    }

    /**
     * Sets duration.
     *
     * @param duration the duration
     * @see #setTimelineRange(float, float)
     */
    public VisualFilterConfig setDuration(float duration) {
        // Stored in seconds. build() sends it whenever it is not NaN, independent of the time
        // range, and it is not part of the Parcel.
        this.mDuration = duration;
        return this;
    }


    /**
     * 编译输出
     *
     * @return the effect params
     */
    public VisualM.EffectParams build() {
        // Every base value is written even when it is NaN, so the receiver always gets the full
        // base key set. Subclasses call this first and then add or overwrite their own keys.
        VisualM.EffectParams params = new VisualM.EffectParams();
        params.id = getId();
        params.put("default", mDefaultValue);
        params.put("brightness", mBrightness);
        params.put("contrast", mContrast);
        params.put("exposure", mExposure);
        params.put("saturation", mSaturation);
        params.put("temperature", mTemperature);
        params.put("tint", mTintValue);
        params.put("shadows", mShadowsValue);
        params.put("highlights", mHighlightsValue);
        params.put("graininess", mGraininess);
        params.put("lightsensation", mLightSensation);
        params.put("fadeColor", mFade);
        params.put("feather", mFeatherX);
        params.put("sharpen", mSharpenValue);
        // The lookup path and the explicit default are set only together, for a lookup id with a
        // non-empty path.
        if (!TextUtils.isEmpty(mFilterFilePath) && getId() == FILTER_ID_LOOKUP) {
            params.put("lookupfilterpath", mFilterFilePath);
            params.setDefault(mDefaultValue);
        }
        // For the chroma key id, the "default" key is written again with the integer color, which
        // replaces the float written above.
        if (getId() == 65560) {
            params.put("default", mDefaultIntegerValue);
        }
        // NaN in either bound fails these comparisons, so an unset range is skipped. For example
        // start 1.5 with end 3 passes and both values are converted with MiscUtils.s2ms, while
        // start 3 with end 1.5 is skipped.
        if (mEndTime > mStartTime && mStartTime >= 0) {
            params.setTimeRange(MiscUtils.s2ms(mStartTime), MiscUtils.s2ms(mEndTime));
        }
        if (!Float.isNaN(mDuration)) {
            params.setDuration(MiscUtils.s2ms(mDuration));
        }
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header comes first: the tag, then the version. The version-gated fields follow in
        // the order readFromParcel checks them, then the original block from mId on. mDuration and
        // type are not written.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);
        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
        dest.writeInt(mDefaultIntegerValue);
        dest.writeFloat(mSharpenValue);

        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);
    }

    /**
     * Read from parcel.
     *
     * @param in the in
     */
    protected void readFromParcel(Parcel in) {
        // Remembers the position so the header read can be undone when the data carries no tag.
        int start = in.dataPosition();
        String tag = in.readString();
        // With the tag present, each group is read only when the stored version reaches the
        // version that added it. For example, version 3 data reads the start and end time, the
        // integer default and sharpen, and leaves the newer fields at their constructor defaults.
        if (VER_TAG.equals(tag)) {
            int version = in.readInt();
            if (version >= 5) {
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }
            if (version >= 4) {
                mTintValue = in.readFloat();
                mShadowsValue = in.readFloat();
                mHighlightsValue = in.readFloat();
            }
            if (version >= 3) {
                mStartTime = in.readFloat();
                mEndTime = in.readFloat();
            }
            if (version >= 2) {
                mDefaultIntegerValue = in.readInt();
            }
            if (version >= 1) {
                mSharpenValue = in.readFloat();
            }
        } else {
            // With no tag, the position is rewound so the bytes just read as a string are read
            // again as the start of the original block, which begins with the id.
            in.setDataPosition(start);
        }

        // This block is read for every format, and its order must stay in step with the tail of
        // writeToParcel.
        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mTemperature = in.readFloat();
        mDefaultValue = in.readFloat();
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();
    }

    public VisualFilterConfig copy() {
        // The public type field is not copied.
        VisualFilterConfig copy = new VisualFilterConfig();
        // Every parameter field is copied, the duration included. The result is a plain
        // VisualFilterConfig, so subclasses override this method to return their own type.
        copy.mDuration = this.mDuration;
        copy.mId = this.mId;
        copy.mDefaultValue = this.mDefaultValue;
        copy.mBrightness = this.mBrightness;
        copy.mExposure = this.mExposure;
        copy.mContrast = this.mContrast;
        copy.mSaturation = this.mSaturation;
        copy.mTemperature = this.mTemperature;
        copy.mSharpenValue = this.mSharpenValue;
        copy.mFilterFilePath = this.mFilterFilePath;
        copy.mFeatherX = this.mFeatherX;
        copy.mDefaultIntegerValue = this.mDefaultIntegerValue;
        copy.mStartTime = this.mStartTime;
        copy.mEndTime = this.mEndTime;
        copy.mTintValue = this.mTintValue;
        copy.mHighlightsValue = this.mHighlightsValue;
        copy.mShadowsValue = this.mShadowsValue;
        copy.mGraininess = this.mGraininess;
        copy.mLightSensation = this.mLightSensation;
        copy.mFade = this.mFade;
        return copy;
    }

    /**
     * Copies every base field except type straight into the fields, which bypasses restricted
     * setters such as the id filters in SkinBeauty and ChromaKey. Subclass copy methods call it
     * after building their copy, which also restores the mDuration that a Parcel round trip loses.
     */
    private static void copyBase(VisualFilterConfig from, VisualFilterConfig to) {
        to.mGraininess = from.mGraininess;
        to.mLightSensation = from.mLightSensation;
        to.mFade = from.mFade;
        to.mTintValue = from.mTintValue;
        to.mShadowsValue = from.mShadowsValue;
        to.mHighlightsValue = from.mHighlightsValue;
        to.mStartTime = from.mStartTime;
        to.mEndTime = from.mEndTime;
        to.mFeatherX = from.mFeatherX;
        to.mDefaultIntegerValue = from.mDefaultIntegerValue;
        to.mId = from.mId;
        to.mSharpenValue = from.mSharpenValue;
        to.mBrightness = from.mBrightness;
        to.mExposure = from.mExposure;
        to.mContrast = from.mContrast;
        to.mSaturation = from.mSaturation;
        to.mTemperature = from.mTemperature;
        to.mDefaultValue = from.mDefaultValue;
        to.mFilterFilePath = from.mFilterFilePath;
        to.mDuration = from.mDuration;
    }


    /**
     * 美颜滤镜
     */
    public static class SkinBeauty extends VisualFilterConfig {
        /**
         * 美白力度
         */
        private float whitening;
        /**
         * 红润力度
         */
        private float ruddy;
        /**
         * 细节度
         */
        private float beautyDetail;

        /**
         * 美颜，磨皮
         *
         * @param beauty 取值范围[0, 1] ，默认0.6。美化程度，磨皮力度
         * @see #getBeauty()
         * @see #setBeauty(float)
         */
        public SkinBeauty(float beauty) {
            // The beauty level goes into mDefaultValue through the float constructor. The three
            // extra strengths start at NaN, which build() treats as not set.
            super(VisualFilterConfig.FILTER_ID_BEAUTIFY, beauty);
            whitening = Float.NaN;
            ruddy = Float.NaN;
            beautyDetail = Float.NaN;
        }

        /**
         * The implicit super() runs the private constructor, then the overriding readFromParcel
         * reads the base block followed by the three SkinBeauty floats.
         */
        SkinBeauty(Parcel in) {
            readFromParcel(in);
        }

        public SkinBeauty() {
            // The default profile is beauty 0.6 and whitening 0.3, with ruddy and detail left
            // unset.
            this(0.6f);
            setWhitening(0.3F);
        }

        /**
         * 磨皮力度
         *
         * @return the beauty
         */
        public SkinBeauty setBeauty(float beauty) {
            // Beauty shares mDefaultValue with the base class, so it is sent under the "default"
            // key, and no range check is applied.
            super.setDefaultValue(beauty);
            return this;
        }


        /**
         * 美颜磨皮力度
         * <p>取值范围[0, 1] ，默认0.6
         *
         * @return 取值范围[0, 1]
         * @see #setBeauty(float)
         */
        public float getBeauty() {
            return super.getDefaultValue();
        }

        /**
         * 细节度
         *
         * @param beautyDetail the beauty detail
         */
        public SkinBeauty setBeautyDetail(float beautyDetail) {
            this.beautyDetail = beautyDetail;
            return this;
        }

        /**
         * 获取细节度
         *
         * @return the beauty detail
         */
        public float getBeautyDetail() {
            return beautyDetail;
        }

        /**
         * 美白力度
         *
         * @return the whitening
         */
        public float getWhitening() {
            return whitening;
        }

        /**
         * 美白力度
         * <br>取值范围[0,1]，输出选填
         *
         * @param whitening the whitening
         */
        public SkinBeauty setWhitening(float whitening) {
            this.whitening = whitening;
            return this;
        }

        /**
         * 设置红润力度
         *
         * @param ruddy [0,1]，输出选填
         */
        public SkinBeauty setRuddy(float ruddy) {
            this.ruddy = ruddy;
            return this;
        }

        /**
         * 获取红润力度
         *
         * @return the ruddy
         */
        public float getRuddy() {
            return ruddy;
        }


        /**
         * Copies only the id, beauty, ruddy, whitening and detail. The id passes through the
         * filtering setId, and the other base parameters and the time range stay as they were.
         */
        public SkinBeauty copyValue(SkinBeauty beauty) {
            setId(beauty.getId());
            setBeauty(beauty.getBeauty());
            setRuddy(beauty.getRuddy());
            setWhitening(beauty.getWhitening());
            setBeautyDetail(beauty.getBeautyDetail());
            return this;
        }

        /**
         * Sets id.
         * {@link VisualFilterConfig#FILTER_ID_BEAUTIFY}
         *
         * @param id the id
         * @return the id
         * @see #SkinBeauty(float)
         */
        @Override
        public SkinBeauty setId(int id) {
            // Only FILTER_ID_BEAUTIFY and 65550 are accepted. Any other id is ignored and the
            // current id stays.
            if (id == FILTER_ID_BEAUTIFY || id == 65550) {
                super.setId(id);
            }
            return this;
        }

        @Override
        public VisualM.EffectParams build() {
            // The optional strengths are added only when set, so an unset value produces no key at
            // all rather than a NaN entry.
            VisualM.EffectParams params = super.build();
            //润色
            if (!Float.isNaN(whitening)) {
                params.put("whitening", whitening);
            }
            if (!Float.isNaN(ruddy)) {
                params.put("ruddy", ruddy);
            }
            //美颜细节
            if (!Float.isNaN(beautyDetail)) {
                params.put("detail", beautyDetail);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The three floats follow the base block in the same order readFromParcel reads them.
            super.writeToParcel(dest, flags);
            dest.writeFloat(whitening);
            dest.writeFloat(ruddy);
            dest.writeFloat(beautyDetail);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            whitening = in.readFloat();
            ruddy = in.readFloat();
            beautyDetail = in.readFloat();
        }

        @Override
        public SkinBeauty copy() {
            // The copy starts from a new object, and the base fields, including the id, are then
            // copied over.
            SkinBeauty copy = new SkinBeauty(getBeauty());
            copyBase(this, copy);
            copy.whitening = this.whitening;
            copy.ruddy = this.ruddy;
            copy.beautyDetail = this.beautyDetail;
            return copy;
        }

        /**
         * SkinBeauty data must be read through this creator, because the base CREATOR stops after
         * the base block and leaves the three extra floats unread.
         */
        public static final Creator<SkinBeauty> CREATOR = new Creator<SkinBeauty>() {
            @Override
            public SkinBeauty createFromParcel(Parcel in) {
                return new SkinBeauty(in);
            }

            @Override
            public SkinBeauty[] newArray(int size) {
                return new SkinBeauty[size];
            }
        };
    }

    /**
     * 美型
     */
    public static class FaceAdjustment extends VisualFilterConfig {

        /**
         * 瘦脸
         */
        private float faceLift;
        /**
         * 大眼
         */
        private float bigEyes;
        /**
         * 人脸坐标缓存
         */
        private PointF[] facePoints;

        /**
         * 美型
         */
        public FaceAdjustment() {
            // Starts with eleven placeholder points. faceLift and bigEyes stay at 0 and, unlike
            // the optional base parameters, are always sent by build().
            super(65566);
            setFacePoints(null);
        }

        public FaceAdjustment setFaceLift(float faceLift) {
            this.faceLift = faceLift;
            return this;
        }

        public FaceAdjustment setBigEyes(float bigEyes) {
            this.bigEyes = bigEyes;
            return this;
        }

        public float getFaceLift() {
            return faceLift;
        }

        public float getBigEyes() {
            return bigEyes;
        }

        /**
         * Get face points point f [ ].
         *
         * @return the point f [ ]
         */
        public PointF[] getFacePoints() {
            return facePoints;
        }

        /**
         * Sets face points; fewer than 11 points resets them to 11 empty points.
         *
         * @param points the face points
         * @return the this
         */
        public FaceAdjustment setFacePoints(PointF[] points) {
            // Null, or fewer than eleven points, gives a fresh array of eleven in which
            // Arrays.fill puts a single new PointF into every slot. Otherwise the array is copied
            // shallowly, so the PointF objects stay shared with the caller. For example five
            // points give the eleven placeholders, and fifteen points keep all fifteen.
            if (null == points || points.length < 11) {
                facePoints = new PointF[11];
                Arrays.fill(facePoints, new PointF());
            } else {
                facePoints = Arrays.copyOf(points, points.length);
            }
            return this;
        }

        @Override
        public VisualM.EffectParams build() {
            VisualM.EffectParams params = super.build();
            params.put("faceLift", faceLift);
            params.put("bigeyes", bigEyes);
            // One key is written per point, from location0 upward, so the number of keys follows
            // the array length.
            for (int i = 0; i < facePoints.length; i++) {
                params.put("location" + i, facePoints[i]);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // After the base block come faceLift, bigEyes and then the typed point array, and
            // readFromParcel reads them in the same order.
            super.writeToParcel(dest, flags);
            dest.writeFloat(faceLift);
            dest.writeFloat(bigEyes);

            dest.writeTypedArray(facePoints, flags);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            faceLift = in.readFloat();
            bigEyes = in.readFloat();

            facePoints = in.createTypedArray(PointF.CREATOR);
        }

        @Override
        public FaceAdjustment copy() {
            // The constructor's placeholders are replaced. copyBase restores the base fields, and
            // setFacePoints then copies the array again.
            FaceAdjustment copy = new FaceAdjustment();
            copyBase(this, copy);
            copy.faceLift = this.faceLift;
            copy.bigEyes = this.bigEyes;
            copy.setFacePoints(facePoints);
            return copy;
        }

        /**
         * Copies only the face values and points. The base fields and the id are left unchanged.
         */
        public FaceAdjustment copyValue(FaceAdjustment faceAdjustment) {
            this.faceLift = faceAdjustment.faceLift;
            this.bigEyes = faceAdjustment.bigEyes;

            setFacePoints(faceAdjustment.facePoints);
            return this;
        }

        FaceAdjustment(Parcel in) {
            // The implicit super() runs the private constructor, so facePoints stays null until
            // the Parcel array is read.
            readFromParcel(in);
        }

        public static final Creator<FaceAdjustment> CREATOR = new Creator<FaceAdjustment>() {
            @Override
            public FaceAdjustment createFromParcel(Parcel in) {
                return new FaceAdjustment(in);
            }

            @Override
            public FaceAdjustment[] newArray(int size) {
                return new FaceAdjustment[size];
            }
        };
    }

    /**
     * 高级美型
     */
    @SuppressWarnings("WeakerAccess")
    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        /**
         * Landmark points as normalizePoint left them. A field is null when the matching input was
         * null or, for arrays, empty.
         */
        private PointF chinLowerPoint;
        private PointF[] cheekLeftPoints;
        private PointF[] cheekRightPoints;
        private PointF[] nosePoints;
        private PointF[] eyeLeftPoints;
        private PointF[] eyeRightPoints;
        private PointF[] lipOuterPoints;
        private PointF lipUpperLowPoint;
        private PointF lipLowerUpperPoint;
        /**
         * 假设宽高比
         */
        private float aspectRatio;

        /**
         * These shape amounts start at 0, are stored by their setters without any range check, and
         * are always sent by build().
         */
        private float faceWidth;
        private float chinWidth;
        private float chinHeight;

        private float eyeWidth;
        private float eyeHeight;
        private float eyeSlant;
        private float eyeDistance;

        private float noseWidth;
        private float noseHeight;

        private float mouthWidth;

        private float lipUpper;
        private float lipLower;
        private float forehead;
        private float smile;

        /**
         * 高级美型
         */
        public FaceAdjustmentExtra() {
            // The points stay null until setFacePoints is called, and build() then sends those
            // nulls under their keys.
            super(65567);
        }

        /**
         * 设置人脸点位
         *
         * @param aspectRatio   宽高比
         * @param cheekLeft     左腮根据aspectRatio已归一化
         * @param cheekRight    右腮
         * @param chinLower     下巴
         * @param nose          鼻子
         * @param eyeLeft       左眼
         * @param eyeRight      右眼
         * @param lipOuter      嘴唇外围
         * @param lipUpperLower 上嘴唇
         * @param lipLowerUpper 下嘴唇
         * @return the face points
         */
        public FaceAdjustmentExtra setFacePoints(float aspectRatio,
                                                 PointF[] cheekLeft,
                                                 PointF[] cheekRight,
                                                 PointF chinLower,
                                                 PointF[] nose,
                                                 PointF[] eyeLeft,
                                                 PointF[] eyeRight,
                                                 PointF[] lipOuter, PointF lipUpperLower, PointF lipLowerUpper) {
            // This public entry point turns normalization on, so every point is converted as
            // normalizePoint describes. copyValue calls assignFacePoints directly with
            // normalization off, because its source points are already converted.
            return assignFacePoints(aspectRatio, cheekLeft, cheekRight, chinLower, nose, eyeLeft, eyeRight, lipOuter, lipUpperLower, lipLowerUpper, true);
        }

        /**
         * Assign face points.
         *
         * @param aspectRatio    other aspect ratio
         * @param cheekLeft      other cheek left points
         * @param cheekRight     other cheek right points
         * @param chinLower      other chin lower point
         * @param nose           other nose points
         * @param eyeLeft        other eye left points
         * @param eyeRight       other eye right points
         * @param lipOuter       other lip outer points
         * @param lipUpperLower  other lip upper low point
         * @param lipLowerUpper  other lip lower upper point
         * @param checkNormalize the check normalize
         * @return the face adjustment extra
         */
        private FaceAdjustmentExtra assignFacePoints(float aspectRatio,
                                                     PointF[] cheekLeft,
                                                     PointF[] cheekRight,
                                                     PointF chinLower,
                                                     PointF[] nose,
                                                     PointF[] eyeLeft,
                                                     PointF[] eyeRight,
                                                     PointF[] lipOuter, PointF lipUpperLower, PointF lipLowerUpper,
                                                     boolean checkNormalize) {
            // aspectRatio must be stored before the points are converted, because normalizePoint
            // reads the field.
            this.aspectRatio = aspectRatio;
            this.cheekLeftPoints = normalizePoints(cheekLeft, checkNormalize);
            this.cheekRightPoints = normalizePoints(cheekRight, checkNormalize);
            // Single points use independence on, so they are converted on a new PointF. The array
            // elements are converted on the objects themselves.
            this.chinLowerPoint = normalizePoint(chinLower, checkNormalize, true);
            this.nosePoints = normalizePoints(nose, checkNormalize);
            this.eyeLeftPoints = normalizePoints(eyeLeft, checkNormalize);
            this.eyeRightPoints = normalizePoints(eyeRight, checkNormalize);
            this.lipOuterPoints = normalizePoints(lipOuter, checkNormalize);
            this.lipUpperLowPoint = normalizePoint(lipUpperLower, checkNormalize, true);
            this.lipLowerUpperPoint = normalizePoint(lipLowerUpper, checkNormalize, true);
            return this;
        }

        /**
         * 归一化值点位
         *
         * @param why          点位
         * @param ensurePoints 是否需要归一化
         * @return points point f [ ]
         */
        private PointF[] normalizePoints(PointF[] why, boolean ensurePoints) {
            PointF[] pointF;
            // Null or empty arrays become null. Otherwise the array is copied shallowly, and with
            // normalization on each element is converted in place with independence off, so the
            // PointF objects passed in are the ones that change.
            if (null != why && why.length > 0) {
                pointF = Arrays.copyOf(why, why.length);
                if (ensurePoints)
                    for (PointF point : pointF) {
                        normalizePoint(point, true, false);
                    }
            } else {
                pointF = null;
            }
            return pointF;
        }

        /**
         * 归一化点位
         *
         * @param why          点位
         * @param ensurePoint  是否需要归一化
         * @param independence 是否独立
         * @return point f
         */
        private PointF normalizePoint(PointF why, boolean ensurePoint, boolean independence) {
            if (why == null) {
                return null;
            }
            // With independence on, a new PointF is made first, so the point passed in keeps its
            // values.
            if (independence) {
                why = new PointF(why.x, why.y);
            }
            // In both branches the scaling by tranX and tranY reduces to x times aspectRatio with
            // y unchanged, and y is then flipped. For example, with aspectRatio 16/9 the point
            // (0.5, 0.25) becomes about (0.889, 0.75), and with aspectRatio 0.5 the point (0.4,
            // 0.2) becomes (0.2, 0.8).
            if (ensurePoint) {
                float tranY = 720;
                float tranX;
                if (aspectRatio >= 1) {
                    tranX = aspectRatio * tranY;
                } else {
                    tranX = 1 * tranY;
                    tranY = tranX / aspectRatio;
                }
                why.x *= tranX;
                why.y *= tranY;

                why.x /= tranY;
                why.y /= tranY;
                //坐标左下角
                why.y = 1 - why.y;
            }
            return why;
        }

        /**
         * Gets face width.
         *
         * @return the face width
         */
        public float getFaceWidth() {
            return faceWidth;
        }

        /**
         * Sets face width.
         *
         * @param faceWidth the face width
         * @return the face width
         */
        public FaceAdjustmentExtra setFaceWidth(float faceWidth) {
            // This setter and the other shape setters below store the value unchecked and return
            // this for chaining.
            this.faceWidth = faceWidth;
            return this;
        }

        /**
         * Gets chin width.
         *
         * @return the chin width
         */
        public float getChinWidth() {
            return chinWidth;
        }

        /**
         * 下巴宽度
         *
         * @param chinWidth [0,1]
         * @return FaceAdjustmentExtra chin width
         */
        public FaceAdjustmentExtra setChinWidth(float chinWidth) {
            this.chinWidth = chinWidth;
            return this;
        }

        /**
         * Gets chin height.
         *
         * @return the chin height
         */
        public float getChinHeight() {
            return chinHeight;
        }

        /**
         * 下巴高度
         *
         * @param chinHeight [0,1]
         * @return FaceAdjustmentExtra chin height
         */
        public FaceAdjustmentExtra setChinHeight(float chinHeight) {
            this.chinHeight = chinHeight;
            return this;
        }

        /**
         * Gets eye width.
         *
         * @return the eye width
         */
        public float getEyeWidth() {
            return eyeWidth;
        }

        /**
         * Sets eye width.
         *
         * @param eyeWidth the eye width
         * @return the eye width
         */
        public FaceAdjustmentExtra setEyeWidth(float eyeWidth) {
            this.eyeWidth = eyeWidth;
            return this;
        }

        /**
         * Gets eye height.
         *
         * @return the eye height
         */
        public float getEyeHeight() {
            return eyeHeight;
        }

        /**
         * Sets eye height.
         *
         * @param eyeHeight the eye height
         * @return the eye height
         */
        public FaceAdjustmentExtra setEyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /**
         * Gets eye slant.
         *
         * @return the eye slant
         */
        public float getEyeSlant() {
            return eyeSlant;
        }

        /**
         * 眼睛倾斜角度
         *
         * @param eyeSlant [0,1]
         * @return FaceAdjustmentExtra eye slant
         */
        public FaceAdjustmentExtra setEyeSlant(float eyeSlant) {
            this.eyeSlant = eyeSlant;
            return this;
        }

        /**
         * Gets eye distance.
         *
         * @return the eye distance
         */
        public float getEyeDistance() {
            return eyeDistance;
        }

        /**
         * 眼睛之间的距离
         *
         * @param eyeDistance [0,1]
         * @return FaceAdjustmentExtra eye distance
         */
        public FaceAdjustmentExtra setEyeDistance(float eyeDistance) {
            this.eyeDistance = eyeDistance;
            return this;
        }

        /**
         * Gets nose width.
         *
         * @return the nose width
         */
        public float getNoseWidth() {
            return noseWidth;
        }

        /**
         * 鼻子宽度
         *
         * @param noseWidth the nose width
         * @return the nose width
         */
        public FaceAdjustmentExtra setNoseWidth(float noseWidth) {
            this.noseWidth = noseWidth;
            return this;
        }

        /**
         * Gets nose height.
         *
         * @return the nose height
         */
        public float getNoseHeight() {
            return noseHeight;
        }

        /**
         * 鼻子高度
         *
         * @param noseHeight the nose height
         * @return the nose height
         */
        public FaceAdjustmentExtra setNoseHeight(float noseHeight) {
            this.noseHeight = noseHeight;
            return this;
        }

        /**
         * Gets mouth width.
         *
         * @return the mouth width
         */
        public float getMouthWidth() {
            return mouthWidth;
        }

        /**
         * 嘴巴宽度
         *
         * @param mouthWidth the mouth width
         * @return the mouth width
         */
        public FaceAdjustmentExtra setMouthWidth(float mouthWidth) {
            this.mouthWidth = mouthWidth;
            return this;
        }

        /**
         * Gets lip upper.
         *
         * @return the lip upper
         */
        public float getLipUpper() {
            return lipUpper;
        }

        /**
         * 上嘴唇厚度
         *
         * @param lipUpper the lip upper
         * @return the lip upper
         */
        public FaceAdjustmentExtra setLipUpper(float lipUpper) {
            this.lipUpper = lipUpper;
            return this;
        }

        /**
         * Gets lip lower.
         *
         * @return the lip lower
         */
        public float getLipLower() {
            return lipLower;
        }

        /**
         * 下嘴唇厚度
         *
         * @param lipLower the lip lower
         * @return the lip lower
         */
        public FaceAdjustmentExtra setLipLower(float lipLower) {
            this.lipLower = lipLower;
            return this;
        }

        /**
         * Gets smile.
         *
         * @return the smile
         */
        public float getSmile() {
            return smile;
        }

        /**
         * 嘴角上翘
         *
         * @param smile the smile
         * @return the smile
         */
        public FaceAdjustmentExtra setSmile(float smile) {
            this.smile = smile;
            return this;
        }

        @Override
        public VisualM.EffectParams build() {
            // The point arrays and single points are put as stored, possibly null, and the shape
            // values follow, each as a plain float.
            VisualM.EffectParams params = super.build();
            params.put("aspectRatioFAE", aspectRatio);
            params.put("p_cheekLeft", cheekLeftPoints);
            params.put("p_cheekRight", cheekRightPoints);
            params.put("p_chinLower", chinLowerPoint);
            params.put("p_nose", nosePoints);
            params.put("p_eyeLeft", eyeLeftPoints);
            params.put("p_eyeRight", eyeRightPoints);
            params.put("p_lipOuter", lipOuterPoints);
            params.put("p_lipUpperLow", lipUpperLowPoint);
            params.put("p_lipLowerUpp", lipLowerUpperPoint);
            params.put("forehead", forehead);
            params.put("faceWidth", faceWidth);
            params.put("chinWidth", chinWidth);
            params.put("chinHeight", chinHeight);
            params.put("eyeWidth", eyeWidth);

            params.put("eyeHeight", eyeHeight);
            params.put("eyeSlant", eyeSlant);
            params.put("eyeDistance", eyeDistance);
            params.put("noseWidth", noseWidth);
            params.put("noseHeight", noseHeight);
            params.put("mouthWidth", mouthWidth);
            params.put("lipUpper", lipUpper);
            params.put("lipLower", lipLower);
            params.put("smile", smile);

            return params;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            // The order mirrors writeToParcel: six typed arrays interleaved with three single
            // points, then the shape floats from forehead to smile, and aspectRatio last.
            super.readFromParcel(in);
            cheekLeftPoints = in.createTypedArray(PointF.CREATOR);
            cheekRightPoints = in.createTypedArray(PointF.CREATOR);
            // writeParcelable can write null and readParcelable then returns null, so an unset
            // single point survives the round trip.
            chinLowerPoint = in.readParcelable(PointF.class.getClassLoader());
            nosePoints = in.createTypedArray(PointF.CREATOR);
            eyeLeftPoints = in.createTypedArray(PointF.CREATOR);
            eyeRightPoints = in.createTypedArray(PointF.CREATOR);
            lipOuterPoints = in.createTypedArray(PointF.CREATOR);
            lipUpperLowPoint = in.readParcelable(PointF.class.getClassLoader());
            lipLowerUpperPoint = in.readParcelable(PointF.class.getClassLoader());

            forehead = in.readFloat();
            faceWidth = in.readFloat();
            chinWidth = in.readFloat();
            chinHeight = in.readFloat();
            eyeWidth = in.readFloat();

            eyeHeight = in.readFloat();
            eyeSlant = in.readFloat();
            eyeDistance = in.readFloat();
            noseWidth = in.readFloat();
            noseHeight = in.readFloat();
            mouthWidth = in.readFloat();
            lipUpper = in.readFloat();
            lipLower = in.readFloat();
            smile = in.readFloat();


            aspectRatio = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // After the base block come the point arrays and single points, then the shape floats,
            // then aspectRatio. readFromParcel must keep exactly this order.
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(cheekLeftPoints, flags);
            dest.writeTypedArray(cheekRightPoints, flags);
            dest.writeParcelable(chinLowerPoint, flags);
            dest.writeTypedArray(nosePoints, flags);
            dest.writeTypedArray(eyeLeftPoints, flags);
            dest.writeTypedArray(eyeRightPoints, flags);
            dest.writeTypedArray(lipOuterPoints, flags);
            dest.writeParcelable(lipUpperLowPoint, flags);
            dest.writeParcelable(lipLowerUpperPoint, flags);

            dest.writeFloat(forehead);
            dest.writeFloat(faceWidth);
            dest.writeFloat(chinWidth);
            dest.writeFloat(chinHeight);
            dest.writeFloat(eyeWidth);

            dest.writeFloat(eyeHeight);
            dest.writeFloat(eyeSlant);
            dest.writeFloat(eyeDistance);
            dest.writeFloat(noseWidth);
            dest.writeFloat(noseHeight);

            dest.writeFloat(mouthWidth);
            dest.writeFloat(lipUpper);
            dest.writeFloat(lipLower);
            dest.writeFloat(smile);

            dest.writeFloat(aspectRatio);
        }

        @Override
        public FaceAdjustmentExtra copy() {
            // copyValue runs with normalization off, so the points are not converted a second
            // time. The arrays are new but share their PointF elements, while each single point is
            // duplicated. copyBase then restores the base fields.
            FaceAdjustmentExtra config = new FaceAdjustmentExtra();
            config.copyValue(this);
            copyBase(this, config);
            return config;
        }

        /**
         * Copy value face adjustment extra.
         *
         * @param config the config
         * @return the FaceAdjustmentExtra
         */
        public FaceAdjustmentExtra copyValue(FaceAdjustmentExtra config) {
            // Copies the points, aspectRatio and every shape value, forehead included. Base fields
            // and the id are not touched.
            assignFacePoints(config.aspectRatio, config.cheekLeftPoints,
                    config.cheekRightPoints,
                    config.chinLowerPoint, config.nosePoints,
                    config.eyeLeftPoints, config.eyeRightPoints, config.lipOuterPoints,
                    config.lipUpperLowPoint, config.lipLowerUpperPoint, false);
            this.forehead = config.forehead;
            this.faceWidth = config.faceWidth;
            this.chinWidth = config.chinWidth;
            this.chinHeight = config.chinHeight;
            this.eyeWidth = config.eyeWidth;

            this.eyeHeight = config.eyeHeight;
            this.eyeSlant = config.eyeSlant;
            this.eyeDistance = config.eyeDistance;
            this.noseWidth = config.noseWidth;
            this.noseHeight = config.noseHeight;
            this.mouthWidth = config.mouthWidth;
            this.lipUpper = config.lipUpper;
            this.lipLower = config.lipLower;
            this.smile = config.smile;
            return this;
        }

        FaceAdjustmentExtra(Parcel in) {
            // The implicit super() runs the private constructor before the Parcel is read.
            readFromParcel(in);
        }

        public static final Creator<FaceAdjustmentExtra> CREATOR = new Creator<FaceAdjustmentExtra>() {
            @Override
            public FaceAdjustmentExtra createFromParcel(Parcel in) {
                return new FaceAdjustmentExtra(in);
            }

            @Override
            public FaceAdjustmentExtra[] newArray(int size) {
                return new FaceAdjustmentExtra[size];
            }
        };
    }

    /**
     * 绿幕抠图
     */
    public static class ChromaKey extends VisualFilterConfig {
        /**
         * 0-1
         */
        private float thresholdLower;
        /**
         * 容差
         */
        private float thresholdUpper;
        /**
         * Mode ：业务模式和视觉模式
         */
        private int mode;
        /**
         * 1：业务处理模式
         *
         * @see #setMode(int)
         */
        public static final int CHROMA_MODE1 = 1;
        /**
         * 2：仅显示选色区域模式
         *
         * @see #setMode(int)
         */
        public static final int CHROMA_MODE2 = 2;

        /**
         * 调节调节参数
         *
         * @param color 抠图的目标颜色
         */
        public ChromaKey(int color) {
            // super(65560) sets the id through the constructor chain rather than through setId,
            // which this class overrides to ignore changes. Base build() therefore sends the color
            // under "default" as an integer.
            super(65560);
            thresholdLower = Float.NaN;
            thresholdUpper = Float.NaN;

            // The int overload of setDefaultValue stores the color in mDefaultIntegerValue, which
            // getColor reads back.
            setColor(color);
            mode = CHROMA_MODE1;
        }

        ChromaKey(Parcel in) {
            // The overriding readFromParcel reads the base block first and then the ChromaKey
            // fields.
            readFromParcel(in);
        }

        /**
         * Sets color.
         *
         * @param color 绿幕抠图背景颜色
         * @return ChromaKey color
         */
        public ChromaKey setColor(int color) {
            super.setDefaultValue(color);
            return this;
        }

        /**
         * 获取绿幕背景颜色值
         *
         * @return the color
         */
        public int getColor() {
            return super.getDefaultIntegerValue();
        }

        /**
         * Sets mode.
         *
         * @param mode CHROMA_MODE1 业务处理模式，CHROMA_MODE2 仅显示选色区域模式
         * @return the mode
         * @see #CHROMA_MODE1
         */
        public ChromaKey setMode(int mode) {
            // Only CHROMA_MODE1 and CHROMA_MODE2 are kept, and any other value falls back to
            // CHROMA_MODE1, so setMode(7) gives mode 1.
            if (mode >= CHROMA_MODE1 && mode <= CHROMA_MODE2) {
                this.mode = mode;
            } else {
                this.mode = CHROMA_MODE1;
            }
            return this;
        }

        /**
         * 设置模式
         *
         * @param mode           模式，无效时为CHROMA_MODE1
         * @param thresholdLower 起点阈值
         * @param thresholdUpper 递度值
         * @see #CHROMA_MODE1
         */
        public ChromaKey setMode(int mode, float thresholdLower, float thresholdUpper) {
            if (mode >= CHROMA_MODE1 && mode <= CHROMA_MODE2) {
                this.mode = mode;
            } else {
                this.mode = CHROMA_MODE1;
            }
            // The lower threshold goes through its setter, so it is halved exactly as a direct
            // call would halve it.
            setThresholdLower(thresholdLower);
            setThresholdUpper(thresholdUpper);
            return this;
        }

        /**
         * 获取当前模式
         *
         * @return mode
         */
        public int getMode() {
            return mode;
        }

        /**
         * The lower 起点阈值,区间【0，1】，【0，0.5]越大颜色的范围约大
         *
         * @param thresholdLower 0.5f
         * @return 起点值
         */
        public ChromaKey setThresholdLower(float thresholdLower) {
            // The value is stored at half what is given and doubled again by getThresholdLower, so
            // setThresholdLower(0.5f) stores 0.25 and build() sends 0.25. NaN stays NaN and keeps
            // the key out of build().
            this.thresholdLower = thresholdLower * 0.5f;
            return this;
        }

        public float getThresholdLower() {
            return thresholdLower * 2;
        }

        /**
         * The upper 阈值区间【0，1】，【-1，1]越大递度色的范围约大
         *
         * @param thresholdUpper 0.5f
         * @return 递度值
         */
        public ChromaKey setThresholdUpper(float thresholdUpper) {
            // Stored unscaled. In CHROMA_MODE2, build() sends it under edgeSize instead of
            // thresholdUpper.
            this.thresholdUpper = thresholdUpper;
            return this;
        }

        public float getThresholdUpper() {
            return thresholdUpper;
        }

        @Override
        public VisualM.EffectParams build() {
            VisualM.EffectParams params = super.build();
            // Mode 1 fixes edgeSize at 0 and sends both thresholds when they are set. Mode 2 sends
            // the halved lower threshold and uses the upper one as edgeSize, with no
            // thresholdUpper key. Any other mode adds nothing.
            if (mode == CHROMA_MODE1) {
                params.put("edgeSize", 0.0F);
                if (!Float.isNaN(thresholdLower)) {
                    params.put("thresholdLower", thresholdLower);
                }
                if (!Float.isNaN(thresholdUpper)) {
                    params.put("thresholdUpper", thresholdUpper);
                }
            } else if (mode == CHROMA_MODE2) {
                if (!Float.isNaN(thresholdLower)) {
                    params.put("thresholdLower", thresholdLower);
                }
                if (!Float.isNaN(thresholdUpper)) {
                    params.put("edgeSize", thresholdUpper);
                }
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // A second tag and version follow the base block, then mode and the upper and lower
            // thresholds. readFromParcel depends on this order.
            dest.writeString(VER210129_TAG);
            dest.writeInt(VERSION);
            dest.writeInt(mode);
            dest.writeFloat(thresholdUpper);
            dest.writeFloat(thresholdLower);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // The position is saved so that data without the ChromaKey tag can be rewound and read
            // as the lower threshold alone.
            int start = in.dataPosition();
            String tag = in.readString();
            if (VER210129_TAG.equals(tag)) {
                int version = in.readInt();
                if (version >= 1) {
                    mode = in.readInt();
                    thresholdUpper = in.readFloat();
                }
            } else {
                in.setDataPosition(start);
            }
            // Read in both formats, because it is the last value written in each.
            thresholdLower = in.readFloat();
        }

        @Override
        public ChromaKey copy() {
            // The constructor resets the thresholds and mode, so they are copied after copyBase
            // has restored the base fields.
            ChromaKey copy = new ChromaKey(getColor());
            copyBase(this, copy);
            copy.thresholdLower = this.thresholdLower;
            copy.thresholdUpper = this.thresholdUpper;
            copy.mode = this.mode;
            return copy;
        }

        @Override
        public VisualFilterConfig setId(int id) {
            // Every id is ignored, so a ChromaKey keeps the id from its constructor, a Parcel or
            // copyBase.
            return this;
        }

        /**
         * Header for the ChromaKey block, separate from the base VER_TAG.
         */
        private static final String VER210129_TAG = "210129" + "VisualFilter.ChromaKey";
        private static final int VERSION = 1;

        public static final Creator<ChromaKey> CREATOR = new Creator<ChromaKey>() {
            @Override
            public ChromaKey createFromParcel(Parcel in) {
                return new ChromaKey(in);
            }

            @Override
            public ChromaKey[] newArray(int size) {
                return new ChromaKey[size];
            }
        };
    }

    /**
     * 马赛克
     */
    public static class Pixelate extends VisualFilterConfig {
        private int strip;

        /**
         * 马赛克
         */
        public Pixelate() {
            // Strip is stored as 0 or 1 and sent by build() as that integer.
            super(VisualFilterConfig.FILTER_ID_PIXELATE);
            strip = 0;
        }

        Pixelate(Parcel in) {
            // The implicit super() runs the private constructor, then readFromParcel reads the
            // base block and the strip int.
            readFromParcel(in);
        }

        /**
         * 马赛克
         *
         * @param strip 是否条纹效果
         */
        public Pixelate(boolean strip) {
            this();
            setStrip(strip);
        }

        /**
         * Sets strip.
         *
         * @param strip 条纹效果
         */
        public void setStrip(boolean strip) {
            if (strip) {
                this.strip = 1;
            } else {
                this.strip = 0;
            }
        }

        /**
         * 获取条纹效果
         *
         * @return the boolean
         */
        public boolean isStrip() {
            // Only the value 1 counts as on, so any other int read from a Parcel reads as off.
            return strip == 1;
        }

        @Override
        public VisualM.EffectParams build() {
            VisualM.EffectParams params = super.build();
            params.put("strip", strip);
            return params;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            strip = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(strip);
        }

        @Override
        public Pixelate copy() {
            // The copy is made by writing this object to a pooled Parcel, rewinding to position 0
            // and reading it back. The Parcel is recycled before copyBase runs.
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Pixelate copy = new Pixelate(parcel);
            parcel.recycle();
            // The parcel does not hold the duration, so the base fields are copied over.
            copyBase(this, copy);
            return copy;
        }

        public static final Creator<Pixelate> CREATOR = new Creator<Pixelate>() {
            @Override
            public Pixelate createFromParcel(Parcel in) {
                return new Pixelate(in);
            }

            @Override
            public Pixelate[] newArray(int size) {
                return new Pixelate[size];
            }
        };
    }

    /**
     * 模糊
     */
    public static class BlurConfig extends VisualFilterConfig {

        /**
         * 从Parcel恢复
         *
         * @see #BlurConfig(BlurType)
         */
        BlurConfig(Parcel in) {
            // The field initializers run first and give a RADIAL type and a centred point.
            // readFromParcel then overwrites them.
            readFromParcel(in);
        }

        /**
         * 模糊
         *
         * @param type the type
         */
        public BlurConfig(BlurType type) {
            // Gaussian blur uses FILTER_ID_GAUSSIAN_BLUR, while RADIAL and EDGES share 65563. The
            // field initializers have already set blurType to RADIAL, so the assignment below is
            // what records the requested type.
            int id = 65563;
            if (type == BlurType.GAUSSIAN) id = VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR;
            setId(id);
            this.blurType = type;
        }

        /**
         * The type decides where the intensity is stored and which keys build() adds. It is set
         * only by the constructor or a Parcel.
         */
        private BlurType blurType = BlurType.RADIAL;

        /**
         * Gets blur type.
         *
         * @return the blur type
         */
        public BlurType getBlurType() {
            return blurType;
        }

        /**
         * Final, so the setters and readFromParcel change its coordinates in place, and
         * getCenterPointF returns this same object.
         */
        private final PointF center = new PointF(0.5f, 0.5f);

        /**
         * Gets center point f.
         *
         * @return the center point f
         */
        public PointF getCenterPointF() {
            return center;
        }

        /**
         * Sets center point f.
         *
         * @param pointF the point f
         */
        public BlurConfig setCenterPointF(PointF pointF) {
            return setCenterPointF(pointF.x, pointF.y);
        }

        /**
         * Sets center point f.
         *
         * @param x the x
         * @param y the y
         */
        public BlurConfig setCenterPointF(float x, float y) {
            // Both coordinates are clamped into [0, 1], so (1.3, -0.1) becomes (1, 0).
            center.set(Math.max(0, Math.min(1, x)), Math.max(0, Math.min(1, y)));
            return this;
        }

        private float strength = 0.1f;

        private float innerRadius = 0;

        /**
         * Gets inner radius.
         *
         * @return the inner radius
         */
        public float getInnerRadius() {
            return innerRadius;
        }

        /**
         * Sets inner radius.
         *
         * @param radius the radius
         */
        public BlurConfig setInnerRadius(float radius) {
            // Clamped into [0, 1]. Only EDGES sends it, because build() forces 0 for RADIAL.
            this.innerRadius = Math.max(0, Math.min(1, radius));
            return this;
        }

        public BlurConfig setIntensity(float intensity) {
            // For Gaussian blur the intensity is the base default value, stored without clamping.
            // For the other types it is strength, clamped into [0, 1]. A value set under one type
            // is not seen by the other.
            if (blurType == BlurType.GAUSSIAN) {
                setDefaultValue(intensity);
            } else {
                this.strength = Math.max(0, Math.min(1, intensity));
            }
            return this;
        }

        /**
         * Get intensity float.
         *
         * @return the float
         */
        public float getIntensity() {
            if (blurType == BlurType.GAUSSIAN) {
                return getDefaultValue();
            } else {
                return strength;
            }
        }

        /**
         * 关键帧列表
         */
        private List<BlurKeyframe> keyframes;

        /**
         * Gets frame list.
         *
         * @return the frame list
         */
        public List<BlurKeyframe> getFrameList() {
            // Returns the stored list itself, and the setter below likewise keeps the caller's
            // list rather than a copy.
            return keyframes;
        }

        /**
         * Sets frame list.
         *
         * @param keyFrameList the key frame list
         */
        public BlurConfig setFrameList(List<BlurKeyframe> keyFrameList) {
            this.keyframes = keyFrameList;
            return this;
        }

        @Override
        public VisualM.EffectParams build() {
            // Gaussian blur needs only the base keys, with its intensity under "default".
            if (blurType == BlurType.GAUSSIAN) {
                return super.build();
            }
            VisualM.EffectParams params = super.build();
            // Radial blur always sends innerRadius 0, whatever value was set, while EDGES sends
            // the stored radius.
            if (blurType == BlurType.RADIAL) {
                params.put("innerRadius", 0);
            } else {
                params.put("innerRadius", innerRadius);
            }
            params.put("center", center);
            params.put("strength", strength);
            return params;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);

            // The center goes through the clamping setter because the final field cannot be
            // reassigned.
            PointF center = in.readParcelable(PointF.class.getClassLoader());
            setCenterPointF(center.x, center.y);
            strength = in.readFloat();
            innerRadius = in.readFloat();

            // The type is stored by its ordinal, so reordering the BlurType constants changes how
            // existing Parcel data is read.
            this.blurType = BlurType.values()[in.readInt()];

            keyframes = in.createTypedArrayList(BlurKeyframe.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // After the base block come the center, strength, innerRadius, the type ordinal and
            // the keyframe list, and readFromParcel reads them in the same order.
            super.writeToParcel(dest, flags);

            dest.writeParcelable(center, flags);
            dest.writeFloat(strength);
            dest.writeFloat(innerRadius);

            dest.writeInt(blurType.ordinal());

            dest.writeTypedList(keyframes);
        }

        @Override
        public BlurConfig copy() {
            // This uses the same Parcel round trip as Pixelate.copy. The keyframe list comes back
            // as a new list built by BlurKeyframe.CREATOR.
            Parcel parcel = Parcel.obtain();
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            BlurConfig copy = new BlurConfig(parcel);
            parcel.recycle();
            // The parcel does not hold the duration, so the base fields are copied over.
            copyBase(this, copy);
            return copy;
        }

        public static final Creator<BlurConfig> CREATOR = new Creator<BlurConfig>() {
            @Override
            public BlurConfig createFromParcel(Parcel in) {
                return new BlurConfig(in);
            }

            @Override
            public BlurConfig[] newArray(int size) {
                return new BlurConfig[size];
            }
        };

        /**
         * 模糊类型
         */
        public enum BlurType {
            /**
             * 选区模糊
             */
            EDGES, /**
             * 高斯模糊
             */
            GAUSSIAN, /**
             * 径向模糊
             */
            RADIAL
        }
    }

    /**
     * AI抠图
     */
    public static class AutoKeying extends VisualFilterConfig {
        /**
         * 抠图
         */
        public AutoKeying() {
            // Only the id is set, and every other parameter keeps its unset default.
            super(65561);
        }
    }

    /**
     * 液化
     */
    public static class Liquify extends VisualFilterConfig {
        /**
         * 画笔笔触位置
         * <br>
         * 画笔半径、移动画笔笔触、画笔透明度、移动画笔尾迹频率
         */
        private List<Track> tracks;
        /**
         * Each railing is its own list of points, copied into a new list by appendRailing.
         */
        private List<List<PointF>> railings;

        /**
         * The track that trackTo appends to. It is null until startTrack is called and again after
         * reset.
         */
        private Track currentTrack;
        private String maskImagePath;
        /**
         * The canvas size is fixed at construction. It scales getMaskRecommendSize and is written
         * into the resource data.
         */
        private final int width;
        private final int height;

        public Liquify(int width, int height) {
            // Both lists start empty, so build() writes zero counts until tracks or railings are
            // added.
            super(65568);
            tracks = new ArrayList<>();
            railings = new ArrayList<>();
            this.width = width;
            this.height = height;
        }

        /**
         * 壁画推荐尺寸，最长边不超过1000
         */
        @SuppressWarnings("UnnecessaryLocalVariable")
        public BaseVirtual.Size getMaskRecommendSize() {
            // Scales the longer side down to at most 1000, keeps the aspect and rounds up. For
            // example 4000x2000 gives the ratio 0.25 and 1000x500, while 800x600 gives the ratio 1
            // and stays 800x600.
            float ration = 1.f * Math.min(1000, Math.max(width, height)) / Math.max(width, height);
            return new BaseVirtual.Size((int) Math.ceil(width * ration), (int) Math.ceil(height * ration));
        }


        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * 蒙版资源
         *
         * @param maskImagePath 蒙版图片路径
         */
        public Liquify setMaskImagePath(String maskImagePath) {
            this.maskImagePath = maskImagePath;
            return this;
        }

        /**
         * 蒙版资源
         */
        public String getMaskImagePath() {
            return maskImagePath;
        }

        /**
         * 设置起笔位置
         *
         * @param pencil if null use default
         * @param start  起笔位置
         */
        public Liquify startTrack(Pencil pencil, PointF start) {
            return startTrack(pencil, start.x, start.y);
        }

        /**
         * 设置起笔位置
         *
         * @param pencil if null use default
         * @param startX 起笔x
         * @param startY 起笔y
         */
        public Liquify startTrack(Pencil pencil, float startX, float startY) {
            // A null pencil becomes a radius-10 default, and otherwise a copy of the given pencil
            // is stored for this track.
            Pencil pencil1 = pencil == null ? new Pencil(10) : new Pencil(pencil);
            // If the open track has fewer than two points it never became a stroke, so it is
            // reused with the new pencil and gets a new start point instead of a new track. The
            // earlier start point is dropped.
            if (currentTrack != null && currentTrack.points.size() < 2) {
                currentTrack.points.clear();
                currentTrack.pencil = pencil1;
            } else {
                currentTrack = new Track();
                tracks.add(currentTrack);
                currentTrack.pencil = pencil1;
            }
            // The start point becomes the first point of the current track and is stored as a new
            // PointF.
            currentTrack.points.add(new PointF(startX, startY));
            return this;
        }

        /**
         * 添加轨迹
         *
         * @param trackPoint 轨迹点
         */
        public Liquify trackTo(PointF trackPoint) {
            // Only the coordinates are used, and the PointF passed in is not stored.
            return trackTo(trackPoint.x, trackPoint.y);
        }

        /**
         * 添加轨迹
         *
         * @param trackX 轨迹点x
         * @param trackY 轨迹点y
         */
        public Liquify trackTo(float trackX, float trackY) {
            //noinspection ConstantConditions
            if (currentTrack == null) {
                // Calling trackTo before any startTrack, or after reset, fails here.
                throw new IllegalStateException("Please call startTrack first.");
            }
            currentTrack.points.add(new PointF(trackX, trackY));
            return this;
        }

        /**
         * 添加壁画围栏，画完后调用
         * <br>注意：画布壁画蒙版将受围栏限制
         *
         * @param railing 围栏点位，为空时清除所有围栏
         */
        public Liquify appendRailing(List<PointF> railing) {
            // A non-empty list is copied into a new ArrayList, so later changes to the caller's
            // list do not reach it, though the PointF objects are shared. A null or empty list
            // clears every railing instead of adding one.
            if (railing != null && railing.size() > 0) {
                ArrayList<PointF> list = new ArrayList<>(railing);
                railings.add(list);
            } else {
                railings.clear();
            }
            return this;
        }

        /**
         * 清除所有围栏
         */
        public Liquify resetRailing() {
            railings.clear();
            return this;
        }

        /**
         * 重置
         */
        @SuppressWarnings("UnusedReturnValue")
        public Liquify reset() {
            // Clearing currentTrack makes the next startTrack open a new track. The mask path and
            // canvas size are kept.
            currentTrack = null;
            tracks.clear();
            railings.clear();
            return this;
        }


        @Override
        public Liquify copy() {
            // Width and height go through the constructor because they are final, and copyBase
            // then restores the base fields.
            Liquify copy = new Liquify(getWidth(), getHeight());
            copyBase(this, copy);
            copy.maskImagePath = this.maskImagePath;
            for (Track track : tracks) {
                List<PointF> points = track.points;
                // The copy replays tracks through startTrack and trackTo. Empty tracks are
                // dropped, and a leading track with one point may be replaced by the next, following
                // the reuse rule in startTrack.
                if (points.size() > 0) {
                    copy.startTrack(track.pencil.copy(), points.get(0));
                    for (int i = 1; i < points.size(); i++) {
                        copy.trackTo(points.get(i));
                    }
                }
            }
            // Each railing point is duplicated into a new PointF before appendRailing copies the
            // list, so the copy shares no railing objects with this instance.
            for (List<PointF> railing : railings) {
                List<PointF> cr = new ArrayList<>();
                for (PointF pointF : railing) {
                    PointF point = new PointF();
                    point.set(pointF);
                    cr.add(point);
                }
                copy.appendRailing(cr);
            }
            return copy;
        }

        @Override
        public VisualM.EffectParams build() {
            // Besides the base keys, build() sends the mask path and a byte array that packs the
            // canvas size, tracks and railings.
            VisualM.EffectParams params = super.build();
            //蒙版资源
            params.put("path_resource", maskImagePath);
            // The pooled writer must be recycled even when writing fails. The finally block does
            // this after toByteArray has taken the bytes.
            PooledByteWriter writer = PooledByteWriter.obtain();
            try {
                // flag starts from this object's hashCode plus the track and railing counts. It is
                // then ORed with the hash codes of each non-empty track's first point and pencil
                // and of each railing.
                int flag = 0;
                flag += hashCode();
                flag += tracks.size();
                flag += railings.size();
                if (tracks.size() > 0) {
                    for (Track track : tracks) {
                        if (track.points.size() > 0) {
                            //统计标志
                            flag |= track.points.get(0).hashCode();
                            flag |= track.pencil.hashCode();
                        }
                    }
                }
                if (railings.size() > 0) {
                    for (List<PointF> railing : railings) {
                        flag |= railing.hashCode();
                    }
                }
                // The two values -1 and Integer.MAX_VALUE are replaced by a random UUID hash
                // before the flag is written.
                if (flag == 0xffffffff || flag == Integer.MAX_VALUE) {
                    flag = UUID.randomUUID().hashCode();
                }
                // The layout is the flag, width and height, then the track count and each track as
                // Track.write lays it out, then the railing count and, for each railing, its point
                // count followed by its points.
                writer.writeInt(flag);
                writer.writeInt(width)
                        .writeInt(height);
                //表示路径数量
                writer.writeInt(tracks.size());
                for (Track track : tracks) {
                    track.write(writer);
                }
                //表示围栏数量
                writer.writeInt(railings.size());
                for (List<PointF> railing : railings) {
                    writer.writeInt(railing.size());
                    for (PointF pointF : railing) {
                        writer.writePoint(pointF);
                    }
                }
                params.put("resourceData", writer.toByteArray());
            } finally {
                writer.recycle();
            }
            return params;
        }

        /**
         * Holds one stroke: its pencil and its points in drawing order. write() serializes it into
         * the Liquify byte data.
         */
        private static class Track {
            private List<PointF> points = new ArrayList<>();
            private Pencil pencil;

            /**
             * Four floats in a fixed order: radius, hardness, intensity, stepRatio.
             */
            private void write(Pencil pencil, PooledByteWriter byteWriter) {
                byteWriter.writeFloat(pencil.radius);
                byteWriter.writeFloat(pencil.hardness);
                byteWriter.writeFloat(pencil.intensity);
                byteWriter.writeFloat(pencil.stepRatio);
            }

            private void write(PooledByteWriter buffer) {
                // A missing pencil is replaced by the radius-10 default and kept on the track, so
                // later writes use the same values.
                if (pencil == null) {
                    pencil = new Pencil(10);
                }
                write(pencil, buffer);
                // The point count is written before the coordinate pairs, so a reader knows how
                // many x, y floats follow.
                buffer.writeInt(points.size());
                for (PointF point : points) {
                    buffer.writeFloat(point.x);
                    buffer.writeFloat(point.y);
                }
            }
        }

        /**
         * 画笔
         */
        public static class Pencil {
            /**
             * 画笔半径
             */
            public final float radius;
            /**
             * 笔尖硬度
             */
            public final float hardness;
            /**
             * 笔触强度
             */
            public final float intensity;
            /**
             * 笔尖间隔
             */
            public final float stepRatio;

            /**
             * 画笔
             *
             * @param radius    画笔半径
             * @param hardness  笔尖硬度
             * @param intensity 笔触强度
             * @param stepRatio 笔尖间隔
             */
            public Pencil(float radius, float hardness, float intensity, float stepRatio) {
                this.radius = radius;
                this.hardness = hardness;
                this.intensity = intensity;
                // Only stepRatio is clamped, into [0.01, 1], so 0 becomes 0.01 and 5 becomes 1.
                // Radius, hardness and intensity are stored as given.
                this.stepRatio = Math.min(1, Math.max(0.01f, stepRatio));
            }

            /**
             * 画笔
             *
             * @param radius 画笔半径
             */
            public Pencil(float radius) {
                // The default hardness and intensity are 0.1 and the default stepRatio is 0.2.
                this(radius, .1f, .1f, .2f);
            }

            /**
             * Goes through the main constructor, so the clamp runs again with the same result.
             */
            public Pencil copy() {
                return new Pencil(radius, hardness, intensity, stepRatio);
            }

            /**
             * Copies the fields directly, so stepRatio is not clamped again. It was already
             * clamped when the source pencil was built.
             */
            public Pencil(Pencil other) {
                this.radius = other.radius;
                this.hardness = other.hardness;
                this.intensity = other.intensity;
                this.stepRatio = other.stepRatio;
            }
        }
    }
}
