package com.dalrivio.camera.api

import com.dalrivio.camera.bean.NetworkData
import com.dalrivio.camera.bean.Response
import com.dalrivio.camera.bean.Sort
import com.dalrivio.common.ServerConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The file server's filter lists (type filter).
 */
interface CameraApi {

    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/typeData")
    fun getFilterSort(@Field("type") type: String = TYPE_FILTER, @Field("os") os: String = "android"): Call<Response<List<Sort>>>

    @FormUrlEncoded
    @POST("filemanage2/public/filemanage/file/appData")
    fun getFilterData(
        @Field("category") category: String,
        @Field("type") type: String = TYPE_FILTER,
        @Field("os") os: String = "android"
    ): Call<Response<List<NetworkData>>>

    companion object {
        const val TYPE_FILTER = "filter"

        fun create(): CameraApi = Retrofit.Builder()
            .baseUrl(ServerConfig.URL.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CameraApi::class.java)
    }
}
