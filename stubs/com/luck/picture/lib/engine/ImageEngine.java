package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for PictureSelector 2.x's image engine (com.luck.picture.lib, not served): the caller's
 * image loader, with which the picker shows its grid.
 */
public interface ImageEngine {
    /** Loads the picture at url (a content:// or file path) into a grid cell. */
    void loadGridImage(Context context, String url, ImageView imageView);
}
