/*
 * Opens RecorderConfigActivity with a Boolean flag through the activity result API and hands back
 * only the raw result code.
 */
package com.dalrivio.camera.ui.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.camera.ui.activity.RecorderConfigActivity

class ConfigResultContract : ActivityResultContract<Boolean, Int>() {

    override fun createIntent(context: Context, input: Boolean): Intent {
        return RecorderConfigActivity.newInstance(context, input)
    }

    /**
     * The returned intent is ignored, so the caller gets the activity's result code and no extra
     * data.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
