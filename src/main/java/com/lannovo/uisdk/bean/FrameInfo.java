/*
 * Pairs a border's media with the resource id it was made from; both are final and fixed at
 * construction.
 */
package com.lannovo.uisdk.bean;

import com.alvaza.models.PEImageObject;

/**
 * A border (frame) laid over the picture: its media and the network resource it came from.
 */
public class FrameInfo {
    private final PEImageObject mPEImageObject;
    private final String mResourceId;

    public FrameInfo(PEImageObject peImageObject, String resourceId) {
        mPEImageObject = peImageObject;
        mResourceId = resourceId;
    }

    public PEImageObject getPEImageObject() {
        return mPEImageObject;
    }

    public String getResourceId() {
        return mResourceId;
    }
}
