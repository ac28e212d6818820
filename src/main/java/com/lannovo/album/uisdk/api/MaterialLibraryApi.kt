/*
 * Retrofit interface for two form-encoded POST calls, each sending the given map as form fields,
 * to which RetrofitCreator's interceptor appends appkey, ver and lang.
 */
package com.lannovo.album.uisdk.api

import com.lannovo.album.uisdk.bean.ResponseData
import com.lannovo.album.uisdk.bean.ResponseSort

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 *@描述      素材库api
 */
interface MaterialLibraryApi {
    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/appData")
    fun getMaterialLibraryData(@FieldMap map: Map<String, String>): Call<ResponseData>

    /**
     * Same field handling as above, but the reply is parsed into ResponseSort.
     */
    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/typeData")
    fun getMaterialLibrarySort(@FieldMap map: Map<String, String>): Call<ResponseSort>
}
