/*
 * Names one fancy-text style. The resource id is fixed by the constructor. The id can be changed
 * later, and the local path stays null until setLocalPath is called.
 */
package com.lannovo.uisdk.bean.model.flower;

/**
 * A fancy-text style (flower): its resource id, its id and the folder it was unpacked to.
 */
public class Flower {
    /**
     * Final, unlike the id, so it always keeps the value passed to the constructor.
     */
    private final String mResourceId;
    private String mId;
    private String mLocalPath;

    public Flower(String resourceId, String id) {
        mResourceId = resourceId;
        mId = id;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
