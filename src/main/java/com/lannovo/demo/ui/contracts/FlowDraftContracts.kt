/*
 * Activity result contract that opens DraftFlowActivity with no input and returns no result,
 * ignoring the result code.
 */
package com.lannovo.demo.ui.contracts

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.valvalin.kapic.editimg.DraftFlowActivity

/**草稿箱合约
 *
 */
class FlowDraftContracts : ActivityResultContract<Void?, Void?>() {
    companion object {
        /**
         * Each read builds a new empty Intent.
         */
        @JvmStatic
        val intent: Intent
            get() = Intent()
    }

    override fun createIntent(context: Context, input: Void?): Intent {
        return DraftFlowActivity.newInstance(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Void? {
        return null
    }
}
