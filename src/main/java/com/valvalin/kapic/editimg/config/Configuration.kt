/*
 * Builds the config objects for the flow, album, camera and music SDK parts, pointing each base
 * URL at the shared server.
 */
package com.valvalin.kapic.editimg.config

import android.provider.Settings
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.common.ServerConfig
import com.dalrivio.music.entry.MusicConfig
import com.dalrivio.veflow.entry.FlowConfig
import com.lannovo.album.api.AlbumConfig
import com.valvalin.kapic.AppImpl
import com.zenrolin.mycommon.UserManager

/**
 * The settings the host hands each SDK part before opening it; every server address comes from
 * ServerConfig.URL.
 */
class Configuration {

    /**
     * Builds a new config on every call, so VIP status and user id are read at the moment it is
     * called.
     */
    fun initFlowConfig(): FlowConfig {
        return FlowConfig.Builder()
            .setBaseUrl(ServerConfig.URL + "/")
            .setBaseUploadUrl(ServerConfig.URL + "/")
            .setVipFunction(UserManager.getInstance().isVip)
            // The flow's drafts and cloud drafts are kept under the signed-in user's id, else this
            // device's (a device without an ANDROID_ID, as under Robolectric, gives none).
            .setUUID(UserManager.getInstance().userId
                ?: Settings.Secure.getString(AppImpl.getInstance().contentResolver, Settings.Secure.ANDROID_ID) ?: "")
            .get()
    }

    /**
     * Album settings are left at their defaults.
     */
    fun initAlbumConfig(): AlbumConfig {
        return AlbumConfig()
    }

    /**
     * Camera settings are left at their defaults.
     */
    fun initCameraConfig(): CameraConfig {
        return CameraConfig()
    }

    fun initMusicConfig(): MusicConfig {
        // Music gets only its base URL; every other setting keeps its default.
        return MusicConfig.Builder().setBaseUrl(ServerConfig.URL + "/").get()
    }
}
