/*
 * Holds the fixed cover and name shown for one item of ImageTextAdapter.
 */
package com.lannovo.uisdk.bean.model;

/**
 * An item of a picture list: its cover and its name.
 */
public class CoverInfo {
    private final String mCover;
    private final String mName;

    public CoverInfo(String cover, String name) {
        mCover = cover;
        mName = name;
    }

    public String getCover() {
        return mCover;
    }

    public String getName() {
        return mName;
    }
}
