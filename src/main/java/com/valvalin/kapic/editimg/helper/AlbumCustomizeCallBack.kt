/*
 * Lets the album component open the camera: on request it installs a camera config built from its
 * own Configuration, then returns the camera component's launch contract.
 */
package com.valvalin.kapic.editimg.helper

import androidx.activity.result.contract.ActivityResultContract
import com.valvalin.kapic.editimg.config.Configuration
import com.lannovo.album.api.AlbumSdkCustomizeCallBack
import com.dalrivio.camera.entry.CameraSdkInit

class AlbumCustomizeCallBack : AlbumSdkCustomizeCallBack {
    private val mConfiguration = Configuration()

    /**
     * 定制跳转相机功能
     * @return 得到相机的执行协定
     */
    override fun onActionCamera(): ActivityResultContract<Void, ArrayList<String>>? {
        CameraSdkInit.setCameraConfig(mConfiguration.initCameraConfig())
        // Generic arguments are erased, so this cast only checks for an ActivityResultContract and
        // yields null otherwise.
        return CameraSdkInit.getCameraContracts() as? ActivityResultContract<Void, ArrayList<String>>
    }

}
