/*
 * Immutable record of a picture-in-picture background's source; both values are set once by the
 * constructor and only read back afterwards.
 */
package com.lannovo.uisdk.bean.model;

/**
 * What a picture-in-picture background was made from (the tag of its media): a picture (path)
 * or, with no path, a colour.
 */
public class PipBgParam {
    private final String mPath;
    private final int mColor;

    public PipBgParam(String path, int color) {
        mPath = path;
        mColor = color;
    }

    public String getPath() {
        return mPath;
    }

    public int getColor() {
        return mColor;
    }
}
