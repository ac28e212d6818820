/*
 * Subclasses only receive a finished crop. "show" and "crop" are read as parcelable rects, and the
 * angle defaults to 0 when it is absent.
 */
package com.lannovo.uisdk.ui.template.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Reads InterceptAndCropActivity's result: the shown and cropped rects and the angle; a cancelled
 * crop calls nothing.
 */
public abstract class CropResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Any result other than RESULT_OK, or one without data, is dropped, so onResult never sees
        // a cancel.
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            onResult(data.getParcelableExtra("show"), data.getParcelableExtra("crop"), data.getIntExtra("angle", 0));
        }
    }

    protected abstract void onResult(RectF show, RectF crop, int angle);
}
