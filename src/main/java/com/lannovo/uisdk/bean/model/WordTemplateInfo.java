/*
 * Thin wrapper around a CaptionExtObject that it creates itself and owns. Text, rect, refresh and
 * size calls are all forwarded to the caption, and the angle is read back from it. The start and
 * end times are kept beside the caption in milliseconds.
 */
package com.lannovo.uisdk.bean.model;

import android.graphics.RectF;

import com.alvaza.models.caption.CaptionExtObject;

/**
 * A word template: a caption built from a template of styled words, with its time on the
 * timeline (ms).
 */
public class WordTemplateInfo {
    private final CaptionExtObject mCaption = new CaptionExtObject();
    private int mStart, mEnd;

    public CaptionExtObject getCaption() {
        return mCaption;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /**
     * Truncates the caption's float rotation toward zero; for example, 30.9 gives 30.
     */
    public int getAngle() {
        return (int) mCaption.getRotateCaption();
    }

    public RectF getShowRectF() {
        return mCaption.getShowRectF();
    }

    /**
     * Sets the caption's original rect; getShowRectF reads the rect back from the caption.
     */
    public void setShowRectF(RectF rectF) {
        mCaption.setOriginalRectF(null, rectF);
    }

    public void setText(String text) {
        mCaption.setText(text);
    }

    public void refresh() {
        mCaption.refresh(false, true);
    }

    public void refreshSize() {
        mCaption.refreshSize();
    }
}
