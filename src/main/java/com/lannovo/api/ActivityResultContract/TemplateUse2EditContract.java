/*
 * Makes the work the current draft and the PEAPI work before building the intent, so both are set
 * by the time the template making screen starts. The intent itself comes from TemplateMakeContract
 * with no input.
 */
package com.lannovo.api.ActivityResultContract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.api.PEAPI;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.ui.template.contract.TemplateMakeContract;

/**
 * Takes a work from the template use screen into full editing: it is saved as a draft and made
 * the work being edited, and the part's full-work screen (making a template of it, through
 * TemplateMakeContract) opens on it. Its result is an exported file's path; that screen exports
 * none, so it is null.
 */
public class TemplateUse2EditContract extends ActivityResultContract<VirtualIImageInfo, String> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, VirtualIImageInfo input) {
        DraftManager.getInstance().insert(input);
        PEAPI.getInstance().setShortImageInfo(input);
        return new TemplateMakeContract().createIntent(context, null);
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        // The result code is not checked: any returned intent is read for edit_result, and a
        // missing intent gives null.
        return intent != null ? intent.getStringExtra("edit_result") : null;
    }
}
