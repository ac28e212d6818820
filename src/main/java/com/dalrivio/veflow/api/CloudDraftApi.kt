/*
 * Declares the Retrofit endpoints for cloud drafts. Listing and deleting post url-encoded form
 * fields. Creating and updating send a zip and a cover as multipart parts next to a map of text
 * parts. Every method returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.dalrivio.veflow.api

import com.dalrivio.veflow.bean.ResponseDeleteDraft
import com.dalrivio.veflow.bean.ResponseDraft
import com.dalrivio.veflow.bean.ResponseUpdateDraft
import com.dalrivio.veflow.bean.ResponseUploadDraft
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface CloudDraftApi {

    @FormUrlEncoded
    @POST("api/v1/backup/list")
    fun getCloudDraft(@FieldMap map: Map<String, String>): Call<ResponseDraft>

    @Multipart
    @POST("api/v1/backup/create")
    fun createCloudDraft(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part zip: MultipartBody.Part,
        @Part cover: MultipartBody.Part,
    ): Call<ResponseUploadDraft>


    /**
     * Unlike create, the cover part here is nullable, and Retrofit leaves a null part out of the
     * request, so an update may send the zip alone.
     */
    @Multipart
    @POST("api/v1/backup/update")
    fun updateCloudDraft(
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part zip: MultipartBody.Part,
        @Part cover: MultipartBody.Part?,
    ): Call<ResponseUpdateDraft>

    @FormUrlEncoded
    @POST("api/v1/backup/delete")
    fun deleteCloudDraft(@FieldMap map: Map<String, String>): Call<ResponseDeleteDraft>
}
