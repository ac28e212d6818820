/*
 * Holds what the editor keeps beside a media object: the segmentation type plus a filter, an
 * adjustment and a beauty look, each a FilterInfo or null. copy() gives a new ImageOb whose fields
 * hold the same FilterInfo objects. Replacing a look in the copy through a setter leaves the
 * original alone, but a change made inside a shared FilterInfo, such as setNetworkId, shows in
 * both.
 */
package com.lannovo.uisdk.bean.model;

import com.lannovo.uisdk.bean.FilterInfo;

/**
 * What the editor keeps beside a media object (its tag): the segmentation asked for (0 none,
 * 1 person, 2 sky), the filter, the adjustments and the beauty settings.
 */
public class ImageOb {
    /**
     * 0 until setSegment is called, so a new object asks for no segmentation.
     */
    private int mSegmentType;
    private FilterInfo mFilter;
    private FilterInfo mAdjust;
    private FilterInfo mBeauty;

    public int getSegmentType() {
        return mSegmentType;
    }

    public void setSegment(int segmentType) {
        mSegmentType = segmentType;
    }

    public FilterInfo getFilter() {
        return mFilter;
    }

    public void setFilterInfo(FilterInfo filter) {
        mFilter = filter;
    }

    public FilterInfo getAdjust() {
        return mAdjust;
    }

    public void setAdjust(FilterInfo adjust) {
        mAdjust = adjust;
    }

    public FilterInfo getBeauty() {
        return mBeauty;
    }

    public void setBeauty(FilterInfo beauty) {
        mBeauty = beauty;
    }

    public ImageOb copy() {
        ImageOb ob = new ImageOb();
        ob.mSegmentType = mSegmentType;
        ob.mFilter = mFilter;
        ob.mAdjust = mAdjust;
        ob.mBeauty = mBeauty;
        return ob;
    }
}
