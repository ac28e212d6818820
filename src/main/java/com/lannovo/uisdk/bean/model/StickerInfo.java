/*
 * Plain mutable holder of one sticker's state for the image editor. Every field is set and read
 * through its own accessor, with no checks and no derived values. The parent size and the original
 * rect go together: the rect is read against the size that setParent stored.
 */
package com.lannovo.uisdk.bean.model;

import android.graphics.RectF;

import com.alvaza.models.FlipType;

/**
 * A sticker of the image editor: its style (and the network category and resource it came
 * from), its place (rectOriginal in the parent's size, or fractions when the parent is unknown),
 * scale, angle, flip and time on the timeline (ms).
 */
public class StickerInfo {
    private int mId;
    private int mStyleId;
    private String mCategory, mIcon, mResourceId;
    private RectF mRectOriginal;
    /**
     * Scale factor; starts at 1 so a new sticker is drawn unscaled until setDisf changes it.
     */
    private float mDisf = 1;
    private int mRotateAngle;
    /**
     * Starts as FLIP_TYPE_NONE rather than null, so getFlipType never returns null unless a caller
     * sets it to null.
     */
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    /**
     * Timeline positions in milliseconds; both default to 0.
     */
    private int mStart, mEnd;
    /**
     * Both stay 0 until setParent runs, so a 0 width or height tells a reader the parent size was
     * never given.
     */
    private int mParentWidth, mParentHeight;

    public void setId(int id) {
        mId = id;
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * The network category and the sticker's picture.
     */
    public void setCategory(String category, String icon) {
        mCategory = category;
        mIcon = icon;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public RectF getRectOriginal() {
        return mRectOriginal;
    }

    /**
     * Stores the caller's RectF itself, not a copy, so later changes to that object show up here.
     */
    public void setRectOriginal(RectF rectOriginal) {
        mRectOriginal = rectOriginal;
    }

    public float getDisf() {
        return mDisf;
    }

    public void setDisf(float disf) {
        mDisf = disf;
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public void setFlipType(FlipType flipType) {
        mFlipType = flipType;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    /**
     * Sets width and height in one call, so the pair always comes from the same source.
     */
    public void setParent(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }
}
