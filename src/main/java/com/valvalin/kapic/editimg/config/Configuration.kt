package com.valvalin.kapic.editimg.config

import com.dalrivio.common.ServerConfig
import com.dalrivio.music.entry.MusicConfig
import com.dalrivio.veflow.entry.FlowConfig
import com.zenrolin.mycommon.UserManager

/**
 * The settings the host hands each SDK part before opening it; every server address comes from
 * ServerConfig.URL.
 */
class Configuration {

    fun initFlowConfig(): FlowConfig {
        return FlowConfig.Builder()
            .setBaseUrl(ServerConfig.URL + "/")
            .setBaseUploadUrl(ServerConfig.URL + "/")
            .setVipFunction(UserManager.getInstance().isVip)
            .get()
    }

    fun initMusicConfig(): MusicConfig {
        return MusicConfig.Builder().setBaseUrl(ServerConfig.URL + "/").get()
    }
}
