/*
 * Builds an ACTION_OPEN_DOCUMENT_TREE intent and passes the result intent through only on
 * RESULT_OK; a cancel gives null.
 */
package com.dalrivio.veflow.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks the system for a folder (starting at the given one) that the app may keep writing to; the
 * result intent carries the tree uri and the granted flags, or null when nothing was picked.
 */
class OpenDocumentTreeContracts : ActivityResultContract<Uri?, Intent?>() {
    override fun createIntent(context: Context, input: Uri?): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // Asks for read, write and persistable grants, so the caller can take a persistable
        // permission on the returned tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // Without an input uri the picker opens at its own default place.
        input?.let { intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, it) }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        return if (resultCode == Activity.RESULT_OK) intent else null
    }
}
