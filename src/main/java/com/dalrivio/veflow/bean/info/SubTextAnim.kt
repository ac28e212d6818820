/*
 * Describes one text animation.
 */
package com.dalrivio.veflow.bean.info

import com.google.gson.annotations.SerializedName
import com.dalrivio.veflow.bean.data.AnimInfo

/**
 * 文字动画
 */
class SubTextAnim(
    /**动画类型 in：入场，out：出场，mid：中间 */
    @SerializedName("anim_type")
    val animType: String,
    /** 动画资源 */
    @SerializedName("anim_resource")
    val animResource: String,
    val duration: Float
) {
    /** 字幕动画 */
    var animInfo: AnimInfo? = null
        set(animInfo) {
            // Assigning an AnimInfo overwrites its animDuration with this entry's duration.
            field = animInfo
            if (animInfo != null) {
                animInfo.animDuration = duration
            }
        }
}
