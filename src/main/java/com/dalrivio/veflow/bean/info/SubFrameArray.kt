/*
 * Holds a time in seconds and the sticker frame it uses.
 */
package com.dalrivio.veflow.bean.info

class SubFrameArray(
    val time: Float  //定义SRT文字相对片头的起点时间（秒）
,
    val pic: Int //使用的贴纸文件的帧号
)
