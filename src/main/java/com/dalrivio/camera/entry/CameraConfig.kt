package com.dalrivio.camera.entry

/**
 * How the camera opens: [cameraSupport] says what it takes ([SUPPORT_ALL] videos and pictures,
 * [SUPPORT_PICTURE] pictures only, [SUPPORT_VIDEO] videos only); [isHideMusic] hides the music
 * button.
 */
class CameraConfig {
    var cameraSupport: Int = SUPPORT_ALL
    var isHideMusic: Boolean = false

    companion object {
        const val SUPPORT_ALL = 0
        const val SUPPORT_PICTURE = 1
        const val SUPPORT_VIDEO = 2
    }
}
