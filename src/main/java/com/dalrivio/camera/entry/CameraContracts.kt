package com.dalrivio.camera.entry

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.camera.ui.activity.RecorderActivity

/**
 * Opens the camera; its result is the paths of the recorded videos and taken pictures (empty
 * when left without any).
 */
class CameraContracts : ActivityResultContract<Void?, ArrayList<String>>() {

    override fun createIntent(context: Context, input: Void?): Intent =
        Intent(context, RecorderActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String> =
        if (resultCode == Activity.RESULT_OK) {
            intent?.getStringArrayListExtra(RecorderActivity.RESULT_PATHS) ?: ArrayList()
        } else ArrayList()
}
