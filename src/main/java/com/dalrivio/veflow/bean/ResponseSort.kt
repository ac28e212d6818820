/*
 * Holds code, msg and the JSON "data" array as sorts.
 */
package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

data class ResponseSort(val code: Int, val msg: String, @SerializedName("data") val sorts: List<Sort>)
