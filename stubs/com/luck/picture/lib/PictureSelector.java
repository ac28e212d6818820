package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for PictureSelector 2.x's entry (com.luck.picture.lib, not served): starts a picking
 * request from an activity or a fragment; the picker itself is PictureSelectorActivity.
 */
public final class PictureSelector {
    private final Activity mActivity;
    private final Fragment mFragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /** Picks from the device's pictures; the kind (PictureMimeType) is always ofImage here. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, false);
    }

    /** Takes a new picture with the system camera. */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, true);
    }

    Context getContext() {
        return mActivity != null ? mActivity : mFragment.requireContext();
    }

    void startActivity(Intent intent) {
        if (mActivity != null) {
            mActivity.startActivity(intent);
        } else {
            mFragment.startActivity(intent);
        }
    }
}
