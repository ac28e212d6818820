package com.dalrivio.veflow.bean.config

/**
 *  导出配置
 */
data class ExportConfig(
    val type: ExportType = ExportType.VIDEO,
    var smallestSide: Int = 720, //导出width 和 height 最短边
    val duration: Float = 6f, //视频时长
    val frameRate: Int = 30, //视频帧率
    val bitRate: Float = 8f,    //视频码率，单位：M
    var watermark: Boolean = false,    //导出视频是否带水印
)
