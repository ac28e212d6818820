/*
 * Activity result contract that opens MusicActivity with no input and turns the returned intent
 * into a list of selected paths.
 */
package com.dalrivio.music.entry

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.NonNull
import com.dalrivio.music.ui.activity.MusicActivity

class MusicContracts: ActivityResultContract<Void?, ArrayList<String>>() {


    @NonNull
    override fun createIntent(@NonNull context: Context, input: Void?): Intent {
        return MusicActivity.newInstance(context)
    }

    /**
     * The list holds at most one entry, and it is empty when no intent came back or the intent
     * lacks the path extra.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String> {
        val result = ArrayList<String>()
        intent ?: return result
        val filePath = intent.getStringExtra(PATH)
        filePath?.let { result.add(it) }
        return result
    }


    companion object {


        private const val PATH = "path"

        /**
         * Builds the result intent under the same key that parseResult reads.
         */
        fun getIntent(path: String): Intent {
            val intent = Intent()
            intent.putExtra(PATH, path)
            return intent
        }
    }

}
