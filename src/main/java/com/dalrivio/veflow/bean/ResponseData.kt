/*
 * Holds code, msg and the JSON "data" array, mapped to dataList.
 */
package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

data class ResponseData (
    val code: Int,
    val msg: String,
    @SerializedName("data") val dataList: List<NetworkData>
)
