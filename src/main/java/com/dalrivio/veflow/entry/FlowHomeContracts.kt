/*
 * An activity-result contract that launches HomeActivity with no input and returns null whatever
 * the result.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.dalrivio.veflow.ui.activity.HomeActivity

/**
 * 打开入口
 */
class FlowHomeContracts : ActivityResultContract<Void?, Void?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        return HomeActivity.newInstance(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Void? {
        return null
    }
}
