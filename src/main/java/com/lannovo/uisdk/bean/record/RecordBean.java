/*
 * Immutable wrapper around a single folder path that is set once in the constructor.
 */
package com.lannovo.uisdk.bean.record;

/**
 * A resource the app has on disk: its folder.
 */
public class RecordBean {
    private final String mPath;

    public RecordBean(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
