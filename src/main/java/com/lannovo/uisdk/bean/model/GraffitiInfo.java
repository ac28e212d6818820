/*
 * Holds a doodle's picture path and the lite caption object that shows it. setPath must come
 * before createObject, which sizes the object from the picture; getLiteObject is null until
 * createObject has run.
 */
package com.lannovo.uisdk.bean.model;

import android.graphics.BitmapFactory;

import com.alvaza.models.caption.CaptionLiteObject;

/**
 * A doodle: the picture it was drawn into and the lite caption object that shows it.
 */
public class GraffitiInfo {
    private String mPath;
    private CaptionLiteObject mLiteObject;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Makes the lite object of the picture, in the picture's size.
     */
    public void createObject() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated just to learn the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        // If the file cannot be decoded, outWidth and outHeight are -1 and the object gets that
        // size.
        mLiteObject = new CaptionLiteObject(mPath, options.outWidth, options.outHeight);
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }
}
