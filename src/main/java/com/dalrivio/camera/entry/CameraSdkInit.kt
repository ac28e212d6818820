package com.dalrivio.camera.entry

import android.annotation.SuppressLint
import android.content.Context
import com.alvaza.AlvaZa
import com.dalrivio.common.CommonInit
import com.dalrivio.common.utils.ToastUtils

/**
 * Entry of the camera: init once, set the config, then open the camera through
 * [getCameraContracts] (null while the SDK can't be used).
 */
@SuppressLint("StaticFieldLeak")
object CameraSdkInit {
    private var isInitializer = false
    lateinit var context: Context
    var APP_KEY = ""
    var APP_SECRET = ""
    var cameraConfig = CameraConfig()
        private set
    var callBack: CameraSdkCustomizeCallBack? = null
        private set

    /**
     * Only the first call counts.
     */
    fun init(
        context: Context,
        appKey: String = "",
        appSecret: String = "",
        licenseKey: String = "",
        callBack: CameraSdkCustomizeCallBack? = null
    ) {
        if (isInitializer) return
        isInitializer = true
        this.context = context.applicationContext
        APP_KEY = appKey
        APP_SECRET = appSecret
        this.callBack = callBack
        CommonInit.initialize(context)
        AlvaZa.initialize(this.context, this.context.filesDir.absolutePath, appKey, appSecret, licenseKey, false, false)
    }

    fun setCameraConfig(config: CameraConfig) {
        cameraConfig = config
    }

    /**
     * Null when the CPU is not supported, init has not run or the app key check fails.
     */
    fun getCameraContracts(): CameraContracts? {
        return if (appKeyIsValid()) CameraContracts() else null
    }

    private fun appKeyIsValid(): Boolean {
        if (!isInitializer) {
            return false
        }
        if (!AlvaZa.isSupportCPUArch()) {
            ToastUtils.show(context, "CPU architecture not supported")
            return false
        }
        return AlvaZa.checkAppKey(context)
    }
}
