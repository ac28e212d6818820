/*
 * A contract that starts AlbumActivity without input and reads back the list of paths it returns.
 */
package com.lannovo.album.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.uisdk.ui.activity.AlbumActivity

/**
 * Opens the picker; its result is the picked paths in order, empty when cancelled.
 */
class AlbumContracts : ActivityResultContract<Void?, ArrayList<String>>() {

    override fun createIntent(context: Context, input: Void?): Intent {
        return Intent(context, AlbumActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String> {
        // Any result other than OK yields an empty list, never null.
        if (resultCode != Activity.RESULT_OK) return ArrayList()
        return intent?.getStringArrayListExtra(PATHS) ?: ArrayList()
    }

    companion object {
        private const val PATHS = "paths"

        /**
         * Builds the result under the same key that parseResult reads. AlbumActivity returns its
         * picks with it.
         */
        fun getIntent(paths: ArrayList<String>): Intent {
            return Intent().putStringArrayListExtra(PATHS, paths)
        }
    }
}
