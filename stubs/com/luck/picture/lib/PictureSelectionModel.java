package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * Stand-in for PictureSelector 2.x's request builder (com.luck.picture.lib, not served): the
 * settings of one pick; forResult opens the picker with them and names who gets the result.
 */
public class PictureSelectionModel {
    /** The request the picker screen serves; one at a time, as there is one picker screen. */
    static PictureSelectionModel sCurrent;

    private final PictureSelector mSelector;
    final boolean camera;
    int maxSelectNum = 9;
    boolean compress;
    ImageEngine imageEngine;
    OnResultCallbackListener<LocalMedia> listener;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        mSelector = selector;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** The JPEG quality of a cropped picture; no crop is asked for, so there is nothing to apply. */
    public PictureSelectionModel cutOutQuality(int cutOutQuality) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        sCurrent = this;
        mSelector.startActivity(new Intent(mSelector.getContext(), PictureSelectorActivity.class));
    }
}
