/*
 * A global holder of the album's setup. init stores the application context, key and camera
 * callback. getAlbumContracts hands out a contract only after init has run.
 */
package com.lannovo.album.api

import android.content.Context

/**
 * The album's entry: the host inits it (app key, its camera) and sets its config, then opens the
 * picker through getAlbumContracts().
 */
object AlbumSdkInit {
    private var isInitializer = false

    /**
     * Calling getContext before init throws, since this lateinit field is still unset.
     */
    private lateinit var mContext: Context

    var APP_KEY = ""

    /** The host's camera, asked for when the picker's camera button is pressed. */
    var callBack: AlbumSdkCustomizeCallBack? = null
        private set

    private var mConfiguration = AlbumConfig()

    val albumConfig: AlbumConfig
        get() = mConfiguration

    fun init(
        context: Context,
        appKey: String = "",
        callBack: AlbumSdkCustomizeCallBack? = null
    ) {
        isInitializer = true
        // Only the application context is kept, so this object holds no activity.
        mContext = context.applicationContext
        APP_KEY = appKey
        this.callBack = callBack
    }

    fun getContext(): Context = mContext

    fun setAlbumConfig(config: AlbumConfig) {
        mConfiguration = config
    }

    /**
     * Null when init has not been called yet.
     */
    fun getAlbumContracts(): AlbumContracts? {
        return if (isInitializer) AlbumContracts() else null
    }
}
