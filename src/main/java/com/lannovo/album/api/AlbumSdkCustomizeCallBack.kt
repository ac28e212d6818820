package com.lannovo.album.api

import androidx.activity.result.contract.ActivityResultContract

/**
 * What the host hands the album: the camera it opens from the picker.
 */
interface AlbumSdkCustomizeCallBack {
    /**
     * 定制跳转相机功能
     * @return 得到相机的执行协定 (null while the camera can't be opened)
     */
    fun onActionCamera(): ActivityResultContract<Void, ArrayList<String>>?
}
