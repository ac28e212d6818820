/*
 * Gson target for a response whose data field lists Sort entries.
 */
package com.dalrivio.music.bean

import com.google.gson.annotations.SerializedName

data class ResponseSort(
        val code: Int,
        val msg: String,
        @SerializedName("data")
        val sorts: List<Sort>)
