/*
 * Completes the picture request that was opened last by handing its listener a one-item list built
 * from the given path.
 */
package com.luck.picture.lib;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.Collections;

/**
 * Test helper: answers the pending picture request with the given file, as the picker does after a
 * tap (the picker's own screen is a stand-in and not under test).
 */
public class Pick {
    public static void pick(String path) {
        PictureSelectionModel request = PictureSelectionModel.sCurrent;
        // The request is cleared before the callback, so a new request opened inside onResult is
        // not wiped out afterwards.
        PictureSelectionModel.sCurrent = null;
        request.listener.onResult(Collections.singletonList(new LocalMedia(path, path, path)));
    }
}
