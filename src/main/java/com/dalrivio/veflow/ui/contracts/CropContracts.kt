/*
 * An activity-result contract that opens CropActivity for a MediaObject and returns the crop
 * rectangle as a RectF.
 */
package com.dalrivio.veflow.ui.contracts

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import androidx.activity.result.contract.ActivityResultContract
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.ui.activity.CropActivity

class CropContracts : ActivityResultContract<MediaObject, RectF?>() {
    override fun createIntent(context: Context, input: MediaObject): Intent {
        return CropActivity.newInstance(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): RectF? {
        // Null when no intent comes back or it lacks the extra; resultCode is not checked.
        return intent?.getParcelableExtra(CLIP_RECT_F)
    }

    companion object {
        private const val CLIP_RECT_F = "clipRectF"

        /**
         * 获得返回的结果
         */
        @JvmStatic
        fun getIntent(rectF: RectF): Intent {
            // Builds a result Intent with the rect under the same key that parseResult reads, so
            // both must keep using CLIP_RECT_F.
            val intent = Intent()
            intent.putExtra(CLIP_RECT_F, rectF)
            return intent
        }
    }
}
