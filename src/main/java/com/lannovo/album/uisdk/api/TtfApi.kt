/*
 * Retrofit interface that posts a form field map to the same appData endpoint as
 * MaterialLibraryApi and parses the reply as ResponseData.
 */
package com.lannovo.album.uisdk.api

import com.lannovo.album.uisdk.bean.ResponseData

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TtfApi {
    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/appData")
    fun getTtfList(@FieldMap map: Map<String, String>): Call<ResponseData>
}
