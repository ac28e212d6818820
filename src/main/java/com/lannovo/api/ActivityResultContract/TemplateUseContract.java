/*
 * Stores the template in TemplateHelper's shared slot and puts the media list in the intent, then
 * reads the exported path back.
 */
package com.lannovo.api.ActivityResultContract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.ui.template.helper.TemplateHelper;
import com.lannovo.uisdk.ui.template.helper.TemplateImp;

/**
 * Opens the template use screen on a template and the media picked for it (the template is handed
 * over through TemplateHelper, the media as "_param_template_use"); its result is the exported
 * file's path ("edit_result"), null when cancelled. The screen is named, not linked, so the list
 * and detail screens don't need the player's classes.
 */
public class TemplateUseContract extends ActivityResultContract<TemplateImp, String> {
    public static final String PARAM = "_param_template_use";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, TemplateImp input) {
        // The template data travels through a static slot rather than the intent, so it must be
        // set before the screen starts; a later launch overwrites it.
        TemplateHelper.setData(input.getData());
        return new Intent().setClassName(context, "com.lannovo.uisdk.ui.template.TemplateUseActivity")
                .putParcelableArrayListExtra(PARAM, input.getList());
    }

    @Override
    public String parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK with an intent yields a path; cancelling or any other code gives null
        // even if an intent came back.
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("edit_result") : null;
    }
}
