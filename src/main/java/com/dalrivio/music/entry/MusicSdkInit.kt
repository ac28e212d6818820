/*
 * Process-wide entry point: init stores the application context and keys once and initializes
 * shared helpers, while the contract and config accessors serve callers afterwards.
 */
package com.dalrivio.music.entry

import android.content.Context
import com.alvaza.AlvaZa
import com.dalrivio.common.CommonInit
import com.dalrivio.common.utils.ToastUtils
import com.dalrivio.music.utils.MusicPathUtils
import java.io.File

object MusicSdkInit {
    private var isInitializer = false

    lateinit var context: Context

    var APP_SECRET = ""
    var APP_KEY = ""
    /**
     * Starts as a builder default, so getMusicConfig returns the server base URL until
     * setMusicConfig replaces it.
     */
    private var mConfiguration: MusicConfig = MusicConfig.Builder().get()
    fun init(
        context: Context,
        appKey: String = "",
        appSecret: String = "",
        file: File? = null
    ) {

        // Later calls return here, so the keys and storage file passed in a repeat call are
        // ignored.
        if (isInitializer) return
        isInitializer = true
        this.context = context.applicationContext
        APP_KEY = appKey
        APP_SECRET = appSecret

        CommonInit.initialize(context)
        MusicPathUtils.initialize(context, file)
    }


    fun getVersion(): String {
        return AlvaZa.getVersionCode().toString()
    }

    fun getMusicConfig(): MusicConfig {
        return mConfiguration
    }

    /**
     * SDK 是否已初始化
     */
    private fun appKeyIsInvalid() :Boolean{
        if (!isInitializer) {
            if (this::context.isInitialized) ToastUtils.show(context, "Sdk not initialized!")
            return false
        }
        return true
    }

    fun setMusicConfig(config: MusicConfig) {
        mConfiguration = config
    }

    fun getMusicContracts(): MusicContracts? {
        // Yields a contract only after init has run; before that the check returns false and the
        // result is null.
        return if (appKeyIsInvalid()) {
            MusicContracts()
        } else null
    }


}
