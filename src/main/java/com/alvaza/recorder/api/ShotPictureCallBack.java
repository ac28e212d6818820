/*
 * Single-method callback that hands over a bitmap captured from the camera preview.
 */
package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * Receives a picture taken from the camera preview, on the main thread.
 */
public interface ShotPictureCallBack {
    void onShotPicture(Bitmap bitmap);
}
