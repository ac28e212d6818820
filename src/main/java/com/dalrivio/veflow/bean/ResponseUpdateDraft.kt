/*
 * Holds code, msg and a JSON "data" value that is a String.
 */
package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

data class ResponseUpdateDraft(val code: Int, val msg: String, @SerializedName("data") val data: String)
