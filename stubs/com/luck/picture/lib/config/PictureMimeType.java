package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector 2.x's media kinds (com.luck.picture.lib, not served): what the
 * picker lists.
 */
public final class PictureMimeType {
    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
