/*
 * Gson target for a response holding a code, a message and a NetworkData list.
 */
package com.dalrivio.music.bean

import com.google.gson.annotations.SerializedName

data class ResponseData(
    val code: Int,
    val msg: String,
    @SerializedName("data")
    val dataList: List<NetworkData>
)
