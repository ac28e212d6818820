/*
 * Gson target for a response whose data field holds one PageData.
 */
package com.dalrivio.music.bean

import com.google.gson.annotations.SerializedName

data class ResponsePageData(
    val code: Int,
    val msg: String,
    @SerializedName("data")
    val pageData: PageData
)
