/*
 * Activity-result contract that opens TemplateMakeActivity with no input and reports whether it
 * finished with RESULT_OK.
 */
package com.lannovo.uisdk.ui.template.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.ui.template.TemplateMakeActivity;

public class TemplateMakeContract extends ActivityResultContract<Void, Boolean> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, TemplateMakeActivity.class);
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Any other result code, including a cancel, gives false, and the returned intent is never
        // read.
        return resultCode == Activity.RESULT_OK;
    }
}
