/*
 * Maps one page of a paged server response and renames its snake_case JSON keys through Gson's
 * SerializedName.
 */
package com.dalrivio.music.bean

import com.google.gson.annotations.SerializedName

data class PageData(
    val total: Int,
    @SerializedName("per_page")
    val perPage: Int,
    @SerializedName("current_page")
    val currentPage: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    @SerializedName("data")
    val dataList: List<NetworkData>
)
