/*
 * Holds one optional FlowSdkCustomizeCallBack, set through initCallBack, and forwards export
 * requests and album or music contract lookups to it. Exports are posted as messages to a Handler
 * on the main looper, so the callback's onExport runs on the main thread whatever thread calls
 * onExport here. With no callback set, exports are dropped and both getters return null.
 */
package com.dalrivio.veflow.helper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.activity.result.contract.ActivityResultContract
import com.dalrivio.veflow.entry.FlowSdkCustomizeCallBack

object SdkHelper {
    private var mFlowSdkCallBack: FlowSdkCustomizeCallBack? = null

    private const val MSG_EXPORT = 1

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

            when (msg.what) {
                MSG_EXPORT -> mFlowSdkCallBack?.onExport(msg.obj as Context)
            }
            // Clears the Context reference so the message does not keep holding it after handling.
            msg.obj = null
        }
    }

    fun initCallBack(callBack: FlowSdkCustomizeCallBack?) {
        mFlowSdkCallBack = callBack
    }

    fun onExport(context: Context) {
        if (mFlowSdkCallBack != null) {
            mHandler.obtainMessage(MSG_EXPORT).apply {
                obj = context
            }.sendToTarget()
        }
    }

    fun getAlbumContracts(): ActivityResultContract<Void, ArrayList<String>?>? {
        return mFlowSdkCallBack?.onActionAlbum()
    }

    fun getMusicContracts(): ActivityResultContract<Void, ArrayList<String>?>? {
        return mFlowSdkCallBack?.onActionMusic()
    }
}
