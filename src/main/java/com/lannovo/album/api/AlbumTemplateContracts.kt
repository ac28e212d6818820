/*
 * A contract that hands a list of template slots to AlbumActivity and reads the same list back.
 */
package com.lannovo.album.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.lannovo.bean.template.RReplaceMedia

/**
 * Opens the picker on a template's slots; its result is the slots filled with the picked media,
 * null when cancelled.
 */
class AlbumTemplateContracts : ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<RReplaceMedia>?>() {

    override fun createIntent(context: Context, input: ArrayList<RReplaceMedia>): Intent {
        // The slots go under TEMPLATE. AlbumActivity finding that extra is what switches it to
        // filling slots.
        return Intent(context, AlbumActivity::class.java).putParcelableArrayListExtra(TEMPLATE, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<RReplaceMedia>? {
        // Unlike the plain path contract, a cancel gives null rather than an empty list.
        if (resultCode != Activity.RESULT_OK) return null
        return intent?.getParcelableArrayListExtra(TEMPLATE)
    }

    companion object {
        const val TEMPLATE = "template"
    }
}
