/*
 * Holds the layers that lie under and over a whole picture work: one background, given either as
 * media or as a colour, plus a filter and an adjustment. The two background setters clear each
 * other, and Integer.MIN_VALUE in the colour field means no colour is set.
 */
package com.lannovo.uisdk.bean;

import com.alvaza.models.PEImageObject;

/**
 * What an image work lays under and over all its layers: the background (a media or, when set, a
 * solid colour) and the filter and adjustments of the whole picture.
 */
public class ExtImageInfo {
    private PEImageObject mBackground;
    /**
     * Starts as the no-colour value, so a new work has neither a colour nor a media background.
     */
    private int mBackgroundColor = Integer.MIN_VALUE;
    private FilterInfo mFilter;
    private FilterInfo mAdjust;

    public PEImageObject getBackground() {
        return mBackground;
    }

    /**
     * A media background, in place of a colour.
     */
    public void setBackground(PEImageObject background) {
        // Clears the colour so that only one background kind is ever set.
        mBackground = background;
        mBackgroundColor = Integer.MIN_VALUE;
    }

    /**
     * A colour background, in place of a media.
     */
    public void setBackground(int color) {
        // Clears the media: after setBackground(color), getBackground() returns null.
        mBackgroundColor = color;
        mBackground = null;
    }

    /**
     * Integer.MIN_VALUE when the background is no colour.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public FilterInfo getFilter() {
        return mFilter;
    }

    public void setFilter(FilterInfo filter) {
        mFilter = filter;
    }

    public FilterInfo getAdjust() {
        return mAdjust;
    }

    public void setAdjust(FilterInfo adjust) {
        mAdjust = adjust;
    }
}
