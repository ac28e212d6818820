/*
 * Lets the camera component open music selection by installing a music config from its own
 * Configuration and then returning the music component's launch contract.
 */
package com.valvalin.kapic.editimg.helper

import androidx.activity.result.contract.ActivityResultContract
import com.valvalin.kapic.editimg.config.Configuration
import com.dalrivio.camera.entry.CameraSdkCustomizeCallBack
import com.dalrivio.music.entry.MusicSdkInit

class CameraCustomizeCallBack : CameraSdkCustomizeCallBack {
    private val mConfiguration = Configuration()

    /**
     * 定制跳转音乐功能
     * @return 得到音乐的执行协定
     */
    override fun onActionMusic(): ActivityResultContract<Void, ArrayList<String>> {
        MusicSdkInit.setMusicConfig(mConfiguration.initMusicConfig())
        // Unlike the safe cast in the album callback, this cast throws ClassCastException if the
        // returned object is not a contract.
        return MusicSdkInit.getMusicContracts() as ActivityResultContract<Void, ArrayList<String>>
    }

}
