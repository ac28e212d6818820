package com.dalrivio.veflow.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 草稿列表item
 * @param id 主键id
 * @param ubid 草稿id
 * @param title 作品名称
 * @param cover 封面路径
 * @param file 草稿路径
 * @param duration 视频时长
 * @param createtime 创建时间
 * @param updatetime 更新时间
 */
@Parcelize
data class CloudDraft(
    val appkey: String,
    val uuid: String,
    val id: String,
    val ubid: String,
    val title: String,
    val cover: String,
    val file: String,
    val duration: String,
    val createtime: String,
    var updatetime: String,
) : Parcelable
