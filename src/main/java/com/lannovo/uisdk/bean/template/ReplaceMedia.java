/*
 * Mutable row model for one template slot or title row. The kind is fixed at construction, while
 * lock, timing, group, cover and media are set afterwards. copy gives an independent media slot
 * but shares the caption data. isSame matches rows by kind and position only. toRReplaceMedia
 * converts the slot for the album picker.
 */
package com.lannovo.uisdk.bean.template;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.WordTemplateInfo;
import com.alvaza.models.PEImageObject;

/**
 * One replaceable item of a template: a background or picture-in-picture media slot (its media,
 * lock and group) or a caption (its word info), with its place on the timeline.
 */
public class ReplaceMedia {
    /**
     * Final, so a row never changes kind; copy passes the same kind on.
     */
    private final ReplaceType mMediaType;
    /**
     * Defaults to LockingNone, so a new slot is unlocked until a caller sets a lock type.
     */
    private LockingType mLockingType = LockingType.LockingNone;
    private boolean mLocking;
    private int mDuration;
    /**
     * Index of the slot within its kind and defaults to 0; together with the kind, this is the key
     * that isSame compares.
     */
    private int mPosition;
    private int mGroup;
    private int mTimeLineStart;
    private String mCover;
    private String mName;
    private PEImageObject mMediaObject;
    private PEImageObject mBackgroundMedia;
    /**
     * Integer.MIN_VALUE serves as the sentinel for no colour; copy carries the sentinel across
     * unchanged.
     */
    private int mBackgroundColor = Integer.MIN_VALUE;
    /**
     * Whichever of the two caption holders is non-null decides whether isWordExt or isWordTemplate
     * reports true.
     */
    private WordInfoExt mWordInfoExt;
    private WordTemplateInfo mWordTemplateInfo;

    public ReplaceMedia(ReplaceType type) {
        mMediaType = type;
    }

    public ReplaceType getMediaType() {
        return mMediaType;
    }

    public LockingType getLockingType() {
        return mLockingType;
    }

    public void setLockingType(LockingType lockingType) {
        mLockingType = lockingType;
    }

    public boolean isLocking() {
        return mLocking;
    }

    public void setLocking(boolean locking) {
        mLocking = locking;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getGroup() {
        return mGroup;
    }

    public void setGroup(int group) {
        mGroup = group;
    }

    public int getTimeLineStart() {
        return mTimeLineStart;
    }

    public void setTimeLineStart(int timeLineStart) {
        mTimeLineStart = timeLineStart;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    /**
     * The name a title row of the track list shows.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public PEImageObject getMediaObject() {
        return mMediaObject;
    }

    public void setMediaObject(PEImageObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public PEImageObject getBackgroundMedia() {
        return mBackgroundMedia;
    }

    public void setBackgroundMedia(PEImageObject backgroundMedia) {
        mBackgroundMedia = backgroundMedia;
    }

    /**
     * Integer.MIN_VALUE when the item has no solid background colour.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setWordInfoExt(WordInfoExt wordInfoExt) {
        mWordInfoExt = wordInfoExt;
    }

    public boolean isWordExt() {
        return mWordInfoExt != null;
    }

    public boolean isWordTemplate() {
        return mWordTemplateInfo != null;
    }

    /**
     * The caption's identifier; null for a media item.
     */
    public String getIdentifier() {
        // Only the WordInfoExt caption is checked, so a word-template row also returns null here.
        return mWordInfoExt != null ? mWordInfoExt.getIdentifier() : null;
    }

    public String getText() {
        // The WordInfoExt caption is checked first; the template caption is used only when there
        // is no WordInfoExt, and null is returned when there is neither.
        if (mWordInfoExt != null) return mWordInfoExt.getCaption().getText();
        return mWordTemplateInfo != null ? mWordTemplateInfo.getCaption().getText() : null;
    }

    /**
     * Whether both stand for the same place of the template: same kind and same position.
     */
    public boolean isSame(ReplaceMedia other) {
        // Group, media and timing are ignored. Two TypePip rows both at position 0 match even when
        // they hold different pictures. Title rows, which keep position 0, all match one another.
        return other != null && other.mMediaType == mMediaType && other.mPosition == mPosition;
    }

    public ReplaceMedia copy() {
        ReplaceMedia media = new ReplaceMedia(mMediaType);
        media.mLockingType = mLockingType;
        media.mLocking = mLocking;
        media.mDuration = mDuration;
        media.mPosition = mPosition;
        media.mGroup = mGroup;
        media.mTimeLineStart = mTimeLineStart;
        media.mCover = mCover;
        media.mName = mName;
        // Media objects are duplicated through PEImageObject.copy, so changing the copy's media
        // leaves this row alone.
        media.mMediaObject = mMediaObject != null ? mMediaObject.copy() : null;
        media.mBackgroundMedia = mBackgroundMedia != null ? mBackgroundMedia.copy() : null;
        media.mBackgroundColor = mBackgroundColor;
        // The caption holders are shared by reference, so editing the copy's caption text also
        // changes this row's caption.
        media.mWordInfoExt = mWordInfoExt;
        media.mWordTemplateInfo = mWordTemplateInfo;
        return media;
    }

    /**
     * The slot as the album's template picker takes it: empty (to be filled) with its cover, lock
     * and group.
     */
    public RReplaceMedia toRReplaceMedia() {
        // Passes null as the first argument, so the picker receives the slot with no media filled
        // in.
        return new RReplaceMedia(null, mCover, mLockingType, mMediaType, mGroup);
    }
}
