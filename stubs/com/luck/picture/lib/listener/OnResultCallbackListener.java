package com.luck.picture.lib.listener;

import java.util.List;

/**
 * Stand-in for PictureSelector 2.x's result listener (com.luck.picture.lib, not served): gets the
 * chosen media, or hears that the picker was left without a choice.
 */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
