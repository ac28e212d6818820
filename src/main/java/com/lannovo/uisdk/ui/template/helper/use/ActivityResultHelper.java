/*
 * Registers three activity result launchers on the caller when the helper is built, and forwards
 * each result to one Callback method. The album picker is registered only if the SDK entry handler
 * supplies a contract. The crop screen uses a plain intent, and drafts go through the
 * template-to-edit contract. AndroidX requires registration before the caller reaches the started
 * state, so the helper must be created early, for example during the activity's setup. replace,
 * crop and editDraft only launch the matching launcher.
 */
package com.lannovo.uisdk.ui.template.helper.use;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lannovo.api.ActivityResultContract.TemplateUse2EditContract;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.internal.SdkEntryHandler;
import com.lannovo.uisdk.ui.template.InterceptAndCropActivity;
import com.lannovo.uisdk.ui.template.contract.CropResultCallback;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class ActivityResultHelper {

    private ActivityResultCaller mCaller;

    /**
     * Not final because it stays null when no album contract is available.
     */
    private ActivityResultLauncher<Void> mAlbumLauncher;

    private final ActivityResultLauncher<Intent> mCrop;

    private final ActivityResultLauncher<VirtualIImageInfo> mEditLauncher;

    public ActivityResultHelper(ActivityResultCaller caller, Callback callback) {
        mCaller = caller;

        ActivityResultContract<Void, ArrayList<String>> contract = SdkEntryHandler.getInstance().getAlbumContract();
        if (null != contract) {
            mAlbumLauncher = mCaller.registerForActivityResult(contract, list -> {
                // Only the first picked path is used; a null or empty list is ignored.
                if (null != list && list.size() > 0) {
                    callback.replaceResult(list.get(0));
                }
            });
        }

        // CropResultCallback unpacks the returned result into the full rect, the crop rect and an
        // int, which are passed straight to editResult.
        mCrop = mCaller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CropResultCallback() {
                    @Override
                    protected void onResult(RectF all, RectF crop, int imageScale) {
                        callback.editResult(all, crop, imageScale);
                    }
                });

        mEditLauncher = mCaller.registerForActivityResult(new TemplateUse2EditContract(),
                filepath -> callback.onDraftResult(filepath));
    }

    public void replace() {
        if (null != mAlbumLauncher) {
            // The input type is Void, so null is the only value to pass. This does nothing without
            // an album contract.
            mAlbumLauncher.launch(null);
        }
    }

    public void crop(Context context, PEImageObject bg, PEImageObject person, float ratio, int bg_color, int type) {
        mCrop.launch(InterceptAndCropActivity.newInstance(context, bg, person, ratio, bg_color, type));
    }

    public void editDraft(VirtualIImageInfo info) {
        mEditLauncher.launch(info);
    }

    /**
     * Only the caller reference is cleared; the launchers stay registered.
     */
    public void release() {
        mCaller = null;
    }

    public interface Callback {
        void replaceResult(String filePath);

        void editResult(RectF all, RectF crop, int angle);

        void onDraftResult(String filePath);
    }

}
