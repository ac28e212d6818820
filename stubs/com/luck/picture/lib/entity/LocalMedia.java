package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector 2.x's chosen media item (com.luck.picture.lib, not served): where it
 * is in the media store (path, a content:// Uri), the app's own copy of its file
 * (androidQToPath), and a smaller JPEG copy when compression was asked for (compressPath, else
 * null).
 */
public class LocalMedia {
    private final String path;
    private final String androidQToPath;
    private final String compressPath;

    public LocalMedia(String path, String androidQToPath, String compressPath) {
        this.path = path;
        this.androidQToPath = androidQToPath;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
