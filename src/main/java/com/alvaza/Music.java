/*
 * Music holds the settings for one audio clip in an editor timeline: source path, trim range,
 * timeline placement, mix level, constant or curve speed, fades, filter and EQ, noise level and
 * channel options. Most setters store the value in a field and, once an AudioObject has been
 * attached through setAudioObject, also forward it to that object right away; before that, values
 * only sit in the fields. getDuration derives the played length from the trim range, the intrinsic
 * duration and the speed, or from a cached curve duration. Instances are Parcelable with a
 * versioned layout: a tag and version, then the newer fields, then a legacy block that older
 * parcels contain on their own.
 */
package com.alvaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.internal.ParamConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 处理音频
 */

public class Music implements Parcelable {

	/**
	 * Channel values for selectChannel; selectChannel stores them without checking them.
	 */
	public static final int MUSIC_CHANNEL_ALL = 0;
	public static final int MUSIC_CHANNEL_LEFT = 1;
	public static final int MUSIC_CHANNEL_RIGHT = 2;
	/**
	 * Written first so the reader can tell a versioned parcel from a legacy one, which starts
	 * directly with the path string.
	 */
	private static final String VER_TAG = "190514Music";
	/**
	 * The reader guards each block with parcelVer >= n, so a parcel written at this version
	 * carries every block.
	 */
	private static final int PARCEL_VER = 9;

	/**
	 * An immutable pair of a time and a mix factor; a list of them sets mixing over time. It is
	 * parcelled as a float and then an int.
	 */
	public static class MixFactorPoint implements Parcelable {
		public final float time;
		public final int factor;

		public MixFactorPoint(float time, int factor) {
			this.time = time;
			this.factor = factor;
		}

		/**
		 * Reads in exactly the order writeToParcel writes, float then int.
		 */
		private MixFactorPoint(Parcel source) {
			time = source.readFloat();
			factor = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(time);
			dest.writeInt(factor);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<MixFactorPoint> CREATOR = new Parcelable.Creator<MixFactorPoint>() {
			@Override
			public MixFactorPoint createFromParcel(Parcel source) {
				return new MixFactorPoint(source);
			}

			@Override
			public MixFactorPoint[] newArray(int size) {
				return new MixFactorPoint[size];
			}
		};

	}

	private String musicPath; // 音频路径
	/**
	 * Trim bounds are seconds in the source; 0 to 0 means untrimmed, and getDurationNoneSpeed then
	 * falls back to the intrinsic duration.
	 */
	private float mTrimStart = 0.0f; // 音频裁剪的开始
	private float mTrimEnd = 0.0f; // 音频裁剪的结束
	private float mLineStart = 0.0f; // 在时间线上的开始时间
	private float mLineEnd = 0.0f;
	private int mMixFactor = 100; // 混音因子，默认100
	private float mSpeed = 1.0f; // 播放速度

	private boolean mSpeedHoldPitch = false;

	private float mFadeIn = 0.0f; // 渐入/渐出
	private float mFadeOut = 0.0f;
	private float mIntrinsicDuration = 0.0f; // 该音频的时长

	private MusicFilterType mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
	/**
	 * Kept in 0..1 by setMusicFilter and only updated when the custom filter is chosen.
	 */
	private float mPitch = 0.5f;
	private float mApulsatorDB = 0;

	private MusicFilterType.MusicReverbOption[] mEchoParam;
	private MusicFilterType.MusicReverbOption[] mReverbParam;

	private int mChannelSelected; // 切换声道
	private int mChannelPlacement; // 声道左移/右移

	/**
	 * Kept in 0..4 by setMusicNsLevel.
	 */
	private byte mMusicNsLevel;

	private List<SpeedCurvePoint> mSpeedCurvePoints; // 音频曲线变速数据

	private List<MixFactorPoint> mMixFactorPoints;

	/**
	 * Cached by updateSpeedCurveData and reset to 0 by the constant-speed setSpeed; returned by
	 * getDuration only while curve points exist.
	 */
	private float mDurationCurveSpeed; // 音频曲线变速的生效时长

	private int[] mSampleEQ;
	private float[] mGainEQ;

	/**
	 * Transient, so it is neither parcelled nor copied; setters push changes to it only while it
	 * is non-null.
	 */
	private transient AudioObject mAudioObject;

	private boolean mRepeatEnabled = true; // 是否开启循环
	/**
	 * Transient and left out of copy, so it is lost when parcelled or copied.
	 */
	transient boolean original; // added as a timeline's original sound

	/**
	 * Enabling repeat on an untrimmed 0 to 0 range makes the range explicit; with an intrinsic
	 * duration of 12.5, the trim becomes 0 to 12.5. Nothing is forwarded to the AudioObject here.
	 */
	public Music setEnableRepeat(boolean enable) {
		if (enable && (this.mTrimStart == this.mTrimEnd && mTrimStart == 0)) {
			mTrimEnd = mIntrinsicDuration;
		}
		this.mRepeatEnabled = enable;
		return this;
	}

	public boolean isRepeatEnabled() {
		return mRepeatEnabled;
	}

	public MusicFilterType getMusicFilter() {
		return mMusicFilterType;
	}

	public void setApulsatorDB(float apulsatorDB) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0, before the filter parameters are
		// rebuilt.
		mApulsatorDB = Math.max(0, Math.min(apulsatorDB, 100));
		setAudioParam();
	}

	public Music setMusicFilter(final MusicFilterType filter) {
		// Pitch 0 matters only when filter is the custom type.
		return setMusicFilter(filter, 0.0f);
	}

	/**
	 * 设置音频滤镜
	 * 
	 * @param filter
	 *            滤镜类型
	 * @param pitch
	 *            音调，仅在自定义滤镜时生效
	 * @return 当前对象
	 */
	public Music setMusicFilter(final MusicFilterType filter, final float pitch) {
		return setMusicFilter(filter, pitch, null, null);
	}

	public Music setMusicFilter(final int[] sample, final float[] gain) {
		// Arrays are stored by reference and the filter type is left unchanged; setAudioParam
		// combines them with the current filter.
		mSampleEQ = sample;
		mGainEQ = gain;
		setAudioParam();
		return this;
	}

	public int[] getSampleEQ() {
		return mSampleEQ;
	}

	public float[] getGainEQ() {
		return mGainEQ;
	}

	public Music setMusicFilter(final MusicFilterType filter, final float pitch,
			final MusicFilterType.MusicReverbOption[] echo,
			final MusicFilterType.MusicReverbOption[] reverb) {
		// A null filter falls back to the normal filter, so mMusicFilterType is never null after
		// this call.
		if (filter == null)
			mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
		else
			mMusicFilterType = filter;
		// Pitch, echo and reverb change only for the custom filter; for any other type the
		// previous values are kept and later parcelled.
		if (mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
			mPitch = Math.min(1.0f, Math.max(0.0f, pitch));
			mEchoParam = echo;
			mReverbParam = reverb;
		}
		setAudioParam();
		return this;
	}

	/**
	 * Does nothing until an AudioObject is attached. Both branches carry apulsator and EQ; only
	 * the custom branch adds pitch, echo and reverb. The filter type is passed as its enum
	 * ordinal.
	 */
	private void setAudioParam() {
		if (mAudioObject != null) {
			AudioObject.FilterParam params;
			if (mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
				params = ParamConverter.toCustomFilterParam(mPitch,
						mEchoParam, mReverbParam, mApulsatorDB, mSampleEQ, mGainEQ);
			else
				params = ParamConverter.toFilterParam(mApulsatorDB, mSampleEQ, mGainEQ);
			mAudioObject.setFilter(mMusicFilterType.ordinal(),
					params);
		}
	}

	public float getPitch() {
		return mPitch;
	}

	public MusicFilterType.MusicReverbOption[] getEchoParam() {
		return mEchoParam;
	}

	public MusicFilterType.MusicReverbOption[] getReverbParam() {
		return mReverbParam;
	}

	public float getApulsatorDB() {
		return mApulsatorDB;
	}

	public boolean setMusicNsLevel(final int level) {
		// Out-of-range levels return false and leave the stored level unchanged.
		if (level < 0 || level > 4)
			return false;
		mMusicNsLevel = (byte) level;
		if (mAudioObject != null)
			mAudioObject.setNsLevel(mMusicNsLevel);
		return true;
	}

	public int getMusicNsLevel() {
		return mMusicNsLevel;
	}

	/**
	 * 设置音频裁剪的开始和结束时间（秒为单位）
	 * 
	 * @param timelineStart
	 *            裁剪的开始时间
	 * @param timeEnd
	 *            裁剪的结束时间
	 * @return 当前对象
	 */

	public Music setTimeRange(final float timelineStart, final float timeEnd) {

		// Stored in seconds; the AudioObject gets truncated milliseconds, so 1.2345 s becomes
		// 1234. The start is not checked against the end, and mDurationCurveSpeed is not
		// recomputed here.
		this.mTrimStart = timelineStart;
		this.mTrimEnd = timeEnd;

		if (mAudioObject != null)
			mAudioObject.setTrimRange((int) (timelineStart * 1000), (int) (timeEnd * 1000));
		return this;
	}

	/**
	 *
	 * @return 音频剪切的开始时间（秒为单位）
	 */
	public float getTrimStart() {
		return mTrimStart;
	}

	/**
	 *
	 * @return 音频剪切的结束时间（秒为单位）
	 */
	public float getTrimEnd() {
		return mTrimEnd;
	}

	/**
	 * 设置混音因子,默认100.
	 * 
	 * @param factor
	 *            混音因子
	 */
	public Music setMixFactor(final int factor) {
		// Not clamped.
		mMixFactor = factor;
		if (mAudioObject != null)
			mAudioObject.setMixFactor(factor);
		return this;
	}

	/**
	 * 获取混音因子,默认100.
	 */
	public int getMixFactor() {
		// Once attached, the AudioObject's value is returned, and it can differ from the stored
		// field.
		if (mAudioObject != null)
			return mAudioObject.getMixFactor();
		else
			return mMixFactor;
	}

	/**
	 * 设置音频混音因子时间点
	 * 
	 * @param points
	 *            MixFactorPoint集合
	 * @return 当前对象
	 */
	public Music setMixFactorPoints(final List<MixFactorPoint> points) {
		if (points == null) {
			mMixFactorPoints = null;
		} else {
			// The list is copied, and the points are immutable, so later changes to the caller's
			// list do not reach this object; null clears the points.
			mMixFactorPoints = new ArrayList<>(points);
		}
		if (mAudioObject != null) {
			mAudioObject.setMixFactorPoints(ParamConverter.toMixFactorPoints(mMixFactorPoints));
		}
		return this;
	}

	/**
	 *
	 * @return MixFactorPoint集合
	 */
	public List<MixFactorPoint> getMixFactorPoints() {
		return mMixFactorPoints;
	}

	/**
	 * 设置音频在时间线上的开始和结束时间
	 * 
	 * @param timelineStart
	 *            开始的时间
	 * @param timeEnd
	 *            结束的时间
	 */
	public Music setTimelineRange(final float timelineStart, final float timeEnd) {
		// Only stored; nothing is forwarded to the AudioObject.
		this.mLineStart = timelineStart;
		this.mLineEnd = timeEnd;
		return this;
	}

	public float getTimelineEnd() {
		return mLineEnd;
	}

	public float getTimelineStart() {
		return mLineStart;
	}

	/**
	 * 获取音频的路径
	 * 
	 * @return 音频路径
	 */
	public String getMusicPath() {
		return musicPath;
	}

	public void setSpeed(final float speed) {
		setSpeed(speed, false);
	}

	/**
	 * 设置音频的播放速度
	 * 
	 * @param speed
	 *            播放速度
	 * @param pitch
	 *            是否保持音调
	 */
	public void setSpeed(final float speed, final boolean pitch) {
		// A constant speed discards any curve and its cached duration, so getDuration switches to
		// plain division.
		this.mSpeed = speed;
		mSpeedHoldPitch = pitch;
		mSpeedCurvePoints = null;
		mDurationCurveSpeed = 0;
		if (mAudioObject != null)
			mAudioObject.setSpeed(speed, pitch);
	}

	/**
	 * 获取音频播放速度
	 * 
	 * @return 音频播放速度
	 */
	public float getSpeed() {
		return mSpeed;
	}

	public boolean getSpeedHoldPitch() {
		return mSpeedHoldPitch;
	}

	public Music setSpeed(List<SpeedCurvePoint> speeds) {
		// Null or empty input clears the curve in the else branch.
		if (speeds != null && speeds.size() > 0) {
			for (SpeedCurvePoint point : speeds) {
				// One timeFactor outside 0..1 rejects the whole list. The stored curve is cleared,
				// but the method returns before updating the AudioObject or the cached duration.
				if (point.timeFactor < 0.0f || point.timeFactor > 1.0f) {
					mSpeedCurvePoints = null;
					return this;
				}
			}

			// The copy must be in place before updateSpeedCurveData, which reads this field.
			mSpeedCurvePoints = new ArrayList<>(speeds);
			updateSpeedCurveData();
			if (mAudioObject != null)
				mAudioObject.setSpeedCurvePoints(mSpeedCurvePoints);
		} else {
			mSpeedCurvePoints = null;
			updateSpeedCurveData();
			if (mAudioObject != null)
				mAudioObject.setSpeedCurvePoints(mSpeedCurvePoints);
		}

		return this;
	}

	public List<SpeedCurvePoint> getSpeedCurvePoints() {
		// Returns a copy, and an empty list rather than null when there is no curve.
		if (mSpeedCurvePoints != null)
			return new ArrayList<>(mSpeedCurvePoints);

		return new ArrayList<>();
	}

	/**
	 * Trim length in seconds, for example 5 - 2 = 3. A zero, negative or NaN length, as with the
	 * default 0 to 0, falls back to the intrinsic duration.
	 */
	private float getDurationNoneSpeed() {
		float duration = mTrimEnd - mTrimStart;
		if (Float.isNaN(duration) || duration <= 0) {
			duration = getIntrinsicDuration();
		}
		return duration;
	}

	public float getDuration() {
		// A curve wins over the constant speed. Otherwise trim length divided by speed, so 3 s at
		// speed 2 gives 1.5 s; float division by a speed of 0 yields Infinity rather than
		// throwing.
		if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0)
			return mDurationCurveSpeed;
		return getDurationNoneSpeed() / mSpeed;
	}

	public float getIntrinsicDuration() {
		return mIntrinsicDuration;
	}

	/**
	 * 设置音频渐入/渐出的时间(秒)
	 * 
	 * @param fadeIn
	 *            ---渐入的时间（秒为单位）
	 * @param fadeOut
	 *            ---渐出的时间（秒为单位）
	 */
	public void setFadeInOut(final float fadeIn, final float fadeOut) {
		// Seconds are stored; the AudioObject gets truncated milliseconds.
		mFadeIn = fadeIn;
		mFadeOut = fadeOut;
		if (mAudioObject != null)
			mAudioObject.setFadeInOut((int) (fadeIn * 1000), (int) (fadeOut * 1000));
	}

	/**
	 * 获取音频渐入时间
	 * 
	 * @return 音频渐入时间
	 */
	public float getFadeInTime() {
		return mFadeIn;
	}

	/**
	 * 获取音频渐出时间
	 * 
	 * @return 音频渐出时间
	 */
	public float getFadeOutTime() {
		return mFadeOut;
	}

	/**
	 * 音频切换立体声
	 * 
	 * @param channel
	 *            MUSIC_CHANNEL_ALL：所有， MUSIC_CHANNEL_LEFT：左，MUSIC_CHANNEL_RIGHT：右
	 */
	public Music selectChannel(int channel) {
		// Stored without validation and not forwarded to the AudioObject.
		mChannelSelected = channel;
		return this;
	}

	/**
	 * 获取所选的声道
	 * 
	 * @return channel
	 */
	public int getChannelSelected() {
		return mChannelSelected;
	}

	public Music setChannelPlacement(int channel) {
		mChannelPlacement = channel;
		return this;
	}

	public int getChannelPlacement() {
		return mChannelPlacement;
	}

	/**
	 * Only later setter calls are forwarded; values already stored are not pushed to v here.
	 */
	void setAudioObject(AudioObject v) {
		mAudioObject = v;
	}

	protected AudioObject getAudio() {
		return mAudioObject;
	}

	Music(String musicPath) {
		// getMediaDuration is treated as milliseconds and converted to seconds.
		this.mIntrinsicDuration = (float) EnhanceVideoEditor
				.getMediaDuration(
						musicPath, null, null)
				/ 1000.0f;

		this.musicPath = musicPath;

	}

	Music(String musicPath, float intrinsicDuration) {
		// Skips probing the media, trusting the given duration in seconds.
		this.mIntrinsicDuration = intrinsicDuration;
		this.musicPath = musicPath;
	}

	/**
	 * Leaves the path null and the intrinsic duration at 0.
	 */
	public Music() {
	};

	/**
	 * 复制音频.
	 * 
	 * @return 新的音频对象
	 */
	public Music copy() {
		// Re-probes the intrinsic duration through Music(String) instead of copying it. Lists are
		// copied, while EQ and echo/reverb arrays are shared. The AudioObject and the original
		// flag are not carried over.
		Music music = new Music(musicPath);
		music.mTrimStart = mTrimStart;
		music.mTrimEnd = mTrimEnd;
		music.mLineStart = mLineStart;
		music.mLineEnd = mLineEnd;
		music.mMixFactor = mMixFactor;
		music.mSpeed = mSpeed;
		music.mFadeIn = mFadeIn;
		music.mFadeOut = mFadeOut;
		music.mMusicFilterType = mMusicFilterType;
		music.mPitch = mPitch;
		music.mEchoParam = mEchoParam;
		music.mReverbParam = mReverbParam;
		music.mChannelSelected = mChannelSelected;
		music.mChannelPlacement = mChannelPlacement;
		music.mApulsatorDB = mApulsatorDB;
		music.mSpeedHoldPitch = mSpeedHoldPitch;
		music.mSpeedCurvePoints = mSpeedCurvePoints == null ? null : new ArrayList<>(mSpeedCurvePoints);
		music.mDurationCurveSpeed = mDurationCurveSpeed;
		music.mMixFactorPoints = mMixFactorPoints == null ? null : new ArrayList<>(mMixFactorPoints);
		music.mSampleEQ = mSampleEQ;
		music.mGainEQ = mGainEQ;
		music.mMusicNsLevel = mMusicNsLevel;
		music.mRepeatEnabled = mRepeatEnabled;
		return music;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: tag and version, then the version 9 down to 1 blocks in the order the
		// constructor reads them, then the legacy block. Any reordering has to be mirrored in
		// Music(Parcel).
		dest.writeString(VER_TAG);
		dest.writeInt(PARCEL_VER);

		dest.writeInt(mRepeatEnabled ? 1 : 0);
		dest.writeIntArray(mSampleEQ);
		dest.writeFloatArray(mGainEQ);
		dest.writeFloat(mApulsatorDB);
		dest.writeTypedList(mMixFactorPoints);
		dest.writeInt(mSpeedHoldPitch ? 1 : 0);
		dest.writeTypedList(mSpeedCurvePoints);
		dest.writeFloat(mDurationCurveSpeed);

		dest.writeByte(mMusicNsLevel);
		dest.writeInt(mChannelSelected);
		dest.writeInt(mChannelPlacement);

		dest.writeParcelableArray(mEchoParam, flags);
		dest.writeParcelableArray(mReverbParam, flags);
		dest.writeFloat(mPitch);

		dest.writeString(musicPath);
		dest.writeFloat(mTrimStart);
		dest.writeFloat(mTrimEnd);
		dest.writeFloat(mLineStart);
		dest.writeFloat(mLineEnd);
		dest.writeInt(mMixFactor);
		dest.writeFloat(mSpeed);
		dest.writeFloat(mFadeIn);
		dest.writeFloat(mFadeOut);
		dest.writeFloat(mIntrinsicDuration);

		// A null filter is written as -1.
		dest.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType
				.ordinal());
	}

	protected Music(Parcel source) {
		// The start position is saved so a legacy parcel can be re-read from the beginning.
		int pos = source.dataPosition();
		String ver = source.readString();

		boolean oldVer = true;
		// A legacy parcel begins with the path string, which does not match the tag, so oldVer
		// stays true.
		if (VER_TAG.equals(ver)) {
			oldVer = false;

			int parcelVer = source.readInt();

			// Blocks run from newest to oldest, matching the write order; a parcel at a lower
			// version omits the higher blocks, and those fields keep their defaults.
			if (parcelVer >= 9) {
				mRepeatEnabled = source.readInt() == 1;
			}

			if (parcelVer >= 8) {
				mSampleEQ = source.createIntArray();
				mGainEQ = source.createFloatArray();
			}

			if (parcelVer >= 7) {
				mApulsatorDB = source.readFloat();
			}

			if (parcelVer >= 6) {
				// The list is created before reading, so it is never left null by a version 6 or
				// later parcel.
				mMixFactorPoints = new ArrayList<>();
				source.readTypedList(mMixFactorPoints, MixFactorPoint.CREATOR);
			}

			if (parcelVer >= 5) {
				mSpeedHoldPitch = source.readInt() == 1;
				// An empty list counts as no curve in getDuration.
				mSpeedCurvePoints = new ArrayList<>();
				source.readTypedList(mSpeedCurvePoints, SpeedCurvePoint.CREATOR);
				mDurationCurveSpeed = source.readFloat();
			}

			if (parcelVer >= 4) {
				mMusicNsLevel = source.readByte();
			}

			if (parcelVer >= 3) {
				mChannelSelected = source.readInt();
				mChannelPlacement = source.readInt();
			}

			if (parcelVer >= 2) {
				Parcelable p[];
			
				// readParcelableArray returns a Parcelable[], so copy into the typed array
				p = source.readParcelableArray(
						MusicFilterType.MusicReverbOption.class.getClassLoader());
				// A null array in the parcel leaves the field at its default null.
				if (p != null)
					mEchoParam = Arrays.copyOf(p,
							p.length, MusicFilterType.MusicReverbOption[].class);

				p = source.readParcelableArray(
						MusicFilterType.MusicReverbOption.class.getClassLoader());
				if (p != null)
					mReverbParam = Arrays.copyOf(p,
							p.length, MusicFilterType.MusicReverbOption[].class);
			}

			if (parcelVer >= 1) {
				mPitch = source.readFloat();
			}
		}

		if (oldVer) {
			// Rewinds so the legacy fields are read from the start.
			source.setDataPosition(pos); // old data
		}

		musicPath = source.readString();
		mTrimStart = source.readFloat();
		mTrimEnd = source.readFloat();
		mLineStart = source.readFloat();
		mLineEnd = source.readFloat();
		mMixFactor = source.readInt();
		mSpeed = source.readFloat();
		mFadeIn = source.readFloat();
		mFadeOut = source.readFloat();
		mIntrinsicDuration = source.readFloat();

		int index = source.readInt();
		// -1 maps back to null; any other value indexes values(), so writer and reader must share
		// the same constant order.
		mMusicFilterType = index == -1 ? null : MusicFilterType.values()[index];
	}

	public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel source) {
			return new Music(source);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};

	@Override
	public String toString() {
		// Lists only the core timing and mix fields, not the filter, EQ or curve data.
		return "Music{" +
				"musicPath='" + musicPath + '\'' +
				", mTrimStart=" + mTrimStart +
				", mTrimEnd=" + mTrimEnd +
				", mLineStart=" + mLineStart +
				", mLineEnd=" + mLineEnd +
				", mMixFactor=" + mMixFactor +
				", mSpeed=" + mSpeed +
				", mFadeIn=" + mFadeIn +
				", mFadeOut=" + mFadeOut +
				", mIntrinsicDuration=" + mIntrinsicDuration +
				'}';
	}

	private void updateSpeedCurveData() {
		if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
			// The trim length is passed as long milliseconds, for example 3 s as 3000, and the
			// result is converted back to seconds.
			mDurationCurveSpeed = (float) EditorUtils.getCurveSpeedDuration(
																	mSpeedCurvePoints,
																	(long) (getDurationNoneSpeed() * 1000)) / 1000.0f;
		} else {
			mDurationCurveSpeed = 0;
		}
	}

}
