package com.lannovo.album.uisdk.api

/**
 *@描述      一些配置
 */
object ApiConfig {

    /**
     * 云视频
     */
    const val TYPE_CLOUD_VIDEO = "cloud_video"
    /**
     * 云字体
     */
    const val TYPE_FONT_2 = "font_family_2"
}
