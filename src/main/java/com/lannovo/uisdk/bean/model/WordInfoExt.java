/*
 * Pairs a CaptionExtObject with the editor data around it. Time, scale, text and rect are
 * forwarded to the caption, so the caption stays the single source for drawing. The int times are
 * kept in milliseconds beside it. Each instance takes a new numeric id from a static counter when
 * it is constructed.
 */
package com.lannovo.uisdk.bean.model;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.model.flower.Flower;
import com.alvaza.models.caption.CaptionExtObject;

/**
 * A caption of the image editor: its caption object, its time on the timeline (ms), its fancy
 * text (flower) and bubble, and the template identifiers and group it belongs to.
 */
public class WordInfoExt {
    /**
     * Counter shared by every instance in the process; it only ever grows.
     */
    private static int sId;
    /**
     * Pre-increment gives the first instance id 1, the second id 2, and so on.
     */
    private final int mId = ++sId;
    /**
     * Created with the object and final, so getCaption always returns the same caption for the
     * object's whole life.
     */
    private final CaptionExtObject mCaption = new CaptionExtObject();
    private int mStart, mEnd;
    private Flower mFlower;
    private String mCategory, mResourceId, mBubblePath;
    private float mRecoverScale = 1;
    private String mIdentifier, mIdentifierScene;
    private int mGroupId;

    public int getId() {
        return mId;
    }

    public CaptionExtObject getCaption() {
        return mCaption;
    }

    /**
     * Keeps the milliseconds and hands the caption seconds; for example, start 1500 and end 4000
     * become 1.5f and 4.0f.
     */
    public void setTimeline(int start, int end) {
        mStart = start;
        mEnd = end;
        mCaption.setTimeline(start / 1000f, end / 1000f);
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * Computed from the stored milliseconds, so it is 0 until setTimeline is called; for example,
     * 1500 to 4000 gives 2500.
     */
    public int getDuration() {
        return mEnd - mStart;
    }

    /**
     * The cast truncates toward zero, so a rotation of 45.7 reads as 45 and -10.9 reads as -10.
     */
    public int getAngle() {
        return (int) mCaption.getRotateCaption();
    }

    public RectF getShowRectF() {
        return mCaption.getShowRectF();
    }

    /**
     * The rect goes into the caption, and getShowRectF reads it back from the caption, so this
     * object stores no copy of its own.
     */
    public void setShowRectF(RectF rectF) {
        mCaption.setOriginalRectF(null, rectF);
    }

    public Flower getFlower() {
        return mFlower;
    }

    public void setFlower(Flower flower) {
        mFlower = flower;
    }

    /**
     * Category, resource id and bubble path are always replaced together.
     */
    public void setBubble(String category, String resourceId, String path) {
        mCategory = category;
        mResourceId = resourceId;
        mBubblePath = path;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getBubblePath() {
        return mBubblePath;
    }

    /**
     * The scale the template stored, given back to the caption.
     */
    public void setRecoverScale(float scale) {
        // The value is stored here and also applied to the caption at once.
        mRecoverScale = scale;
        mCaption.setScale(scale);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setText(String text) {
        mCaption.setText(text);
    }

    public void refreshMeasuring() {
        mCaption.refreshMeasuring();
    }

    public void refreshSize() {
        mCaption.refreshSize();
    }
}
