/*
 * Holds code, msg and the JSON "data" array as draftList.
 */
package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

data class ResponseDraft(val code: Int, val msg: String, @SerializedName("data") val draftList: List<CloudDraft>)
