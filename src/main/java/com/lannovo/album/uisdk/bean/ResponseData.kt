/*
 * Gson fills this from the server's reply, and the reply's data array becomes dataList.
 */
package com.lannovo.album.uisdk.bean

import com.google.gson.annotations.SerializedName

data class ResponseData(
    val code: Int,
    val msg: String,
    @SerializedName("data")
    val dataList: List<NetworkData>
)
