/*
 * Holds code, msg and one CloudDraftUpload under "data", not a list.
 */
package com.dalrivio.veflow.bean

import com.google.gson.annotations.SerializedName

data class ResponseUploadDraft(val code: Int, val msg: String, @SerializedName("data") val data: CloudDraftUpload)
