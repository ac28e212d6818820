/*
 * Launches PictureFlowActivity for a Long id and returns the path it sends back; the activity
 * should reply with getIntent so both sides use the same media_path key.
 */
package com.dalrivio.veflow.entry

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.dalrivio.veflow.ui.activity.PictureFlowActivity

/**
 * 抠图入口
 */
class FlowIDContracts : ActivityResultContract<Long, String?>() {

    override fun createIntent(context: Context, input: Long): Intent {
        return PictureFlowActivity.newInstance(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // Null when no intent comes back or the extra is missing; resultCode is not checked.
        return intent?.getStringExtra(EXPORT_PATH)
    }

    companion object {
        private const val EXPORT_PATH = "media_path"

        fun getIntent(path: String): Intent = Intent().apply {
            putExtra(EXPORT_PATH, path)
        }
    }
}
