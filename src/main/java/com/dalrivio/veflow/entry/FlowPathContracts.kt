/*
 * Opens CropActivity for a media path and returns a draft id, which the activity sends back
 * through getIntent(draftId) under the same private key.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.dalrivio.veflow.ui.activity.CropActivity

/**
 * 剪辑入口
 */
class FlowPathContracts : ActivityResultContract<String, Long?>() {

    override fun createIntent(context: Context, input: String): Intent {
        return CropActivity.newInstance(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Long? {
        // Null with no intent, -1 when the intent lacks the extra; resultCode is ignored.
        return intent?.getLongExtra(DRAFT_ID, -1L)
    }

    companion object {
        private const val DRAFT_ID = "draft_id"

        fun getIntent(draftId: Long): Intent = Intent().apply {
            putExtra(DRAFT_ID, draftId)
        }
    }
}
