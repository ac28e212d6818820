/*
 * Pairs a picture-in-picture or overlay media with an optional background media, the template
 * identifier and the group id. copy() makes a new info that calls copy() on each media, keeps null
 * as null and copies the two public fields.
 */
package com.lannovo.uisdk.bean.model;

import com.alvaza.models.PEImageObject;

/**
 * A picture-in-picture or overlay: its media, the background laid under it (picture or colour),
 * and the template identifier and group it belongs to.
 */
public class CollageInfo {
    private PEImageObject mImageObject;
    private PEImageObject mBG;
    /**
     * Public and mutable, and copy() carries both identifier and groupId to the new object.
     */
    public String identifier;
    public int groupId;

    public CollageInfo(PEImageObject imageObject) {
        mImageObject = imageObject;
    }

    public PEImageObject getImageObject() {
        return mImageObject;
    }

    public void setMedia(PEImageObject imageObject) {
        mImageObject = imageObject;
    }

    public PEImageObject getBG() {
        return mBG;
    }

    public void setBG(PEImageObject bg) {
        mBG = bg;
    }

    /**
     * The new info gets media from each object's own copy(), so later setMedia or setBG calls on
     * either info do not affect the other.
     */
    public CollageInfo copy() {
        CollageInfo info = new CollageInfo(mImageObject != null ? mImageObject.copy() : null);
        info.mBG = mBG != null ? mBG.copy() : null;
        info.identifier = identifier;
        info.groupId = groupId;
        return info;
    }
}
