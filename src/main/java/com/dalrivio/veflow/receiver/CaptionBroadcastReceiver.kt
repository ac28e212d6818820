/*
 * Receives label status broadcasts and asks whichever subtitle holders the owner has set on its
 * fields to refresh their font size; other intents and unset fields are ignored.
 */
package com.dalrivio.veflow.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alvaza.models.internal.LabelStatusUpdatedIntent
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo

/**
 * @desc 更新字幕字号
 */
class CaptionBroadcastReceiver : BroadcastReceiver() {

    var mSubtitleInfo: SubtitleInfo? = null
    var mSubtitleExtInfo: SubtitleExtInfo? = null

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent is LabelStatusUpdatedIntent) {
            mSubtitleInfo?.refreshFontSize()
            mSubtitleExtInfo?.refreshFontSize()
        }
    }
}
