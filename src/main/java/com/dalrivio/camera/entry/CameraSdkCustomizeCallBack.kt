package com.dalrivio.camera.entry

import androidx.activity.result.contract.ActivityResultContract

/**
 * What the host supplies to the camera.
 */
interface CameraSdkCustomizeCallBack {
    /**
     * The music picker: its result is the picked music's path.
     */
    fun onActionMusic(): ActivityResultContract<Void, ArrayList<String>>
}
