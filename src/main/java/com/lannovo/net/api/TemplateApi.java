/*
 * Declares the template server's three POST endpoints for Retrofit: the sort list, the template
 * list and the upload. The two list calls send their fields form-encoded and get back the shared
 * code, msg and data wrapper, while the upload sends multipart parts and gets an UploadResult with
 * no wrapper around it.
 */
package com.lannovo.net.api;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.UploadResult;
import com.lannovo.net.repository.PENetworkRepository;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Template server: sorts and templates of the type templateApiImage, and the template upload.
 */
public interface TemplateApi {

    /**
     * Each entry of the map becomes one form field of the request body.
     */
    @FormUrlEncoded
    @POST("api/v1/type/list")
    Call<PENetworkRepository.Response<List<SortBean>>> getSort(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/v1/file/list")
    Call<PENetworkRepository.Response<List<DataBean>>> getData(@FieldMap Map<String, String> map);

    /**
     * The list parts go first, then the file part and then the cover part, all in one multipart
     * body.
     */
    @Multipart
    @POST("api/v1/file/upload")
    Call<UploadResult> upload(@Part List<MultipartBody.Part> parts, @Part MultipartBody.Part file, @Part MultipartBody.Part cover);
}
