/*
 * Declares three Retrofit form-encoded POST endpoints. Each one takes its request fields as a
 * string map and returns an unexecuted Call, whose JSON body Gson turns into ResponseSort,
 * ResponseData or ResponsePageData.
 */
package com.dalrivio.music.api

import com.dalrivio.music.bean.ResponseData
import com.dalrivio.music.bean.ResponsePageData
import com.dalrivio.music.bean.ResponseSort
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MusicApi {

    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/typeData")
    fun getMusicSort(@FieldMap map: Map<String, String>): Call<ResponseSort>

    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/appData")
    fun getMusicData(@FieldMap map: Map<String, String>): Call<ResponseData>

    /**
     * Unlike the other two endpoints, this body wraps a single PageData object that carries paging
     * fields.
     */
    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/cloudMusicData")
    fun getMusicPageData(@FieldMap map: Map<String, String>): Call<ResponsePageData>

}
