/*
 * Builds and sends cloud draft requests: fetching and deleting send plain string maps, while
 * creating and updating send multipart form parts holding text fields, a zip body and a cover
 * image body. Each public suspend function builds its arguments with the private helpers and hands
 * a block to RetrofitHelper.fire. That block runs with draftApi as receiver, so the calls inside
 * it resolve to the API methods that take maps and parts. Every request carries the SDK app key,
 * the caller's uuid and the type value in FLOE_TYPE, and only delete and update add ubid.
 */
package com.dalrivio.veflow.viewmodel.repository

import com.dalrivio.common.helper.RetrofitHelper
import com.dalrivio.veflow.api.CloudDraftApi
import com.dalrivio.veflow.api.RetrofitCreator
import com.dalrivio.veflow.bean.ResponseDeleteDraft
import com.dalrivio.veflow.bean.ResponseDraft
import com.dalrivio.veflow.bean.ResponseUpdateDraft
import com.dalrivio.veflow.bean.ResponseUploadDraft
import com.dalrivio.veflow.entry.FlowSdkInit
import okhttp3.MultipartBody
import okhttp3.RequestBody

object DraftRepository {

    private const val APP_KEY = "appkey"
    private const val UUID = "uuid"
    private const val TYPE = "type"
    private const val UBID = "ubid"

    private const val COVER = "cover"
    private const val FILE = "file"
    private const val TITLE = "title"
    private const val DURATION = "duration"

    private const val FLOE_TYPE = "image_flow"

    /**
     * Created once, when the object is first used; the !! makes that first use throw if create
     * returns null.
     */
    private val draftApi: CloudDraftApi = RetrofitCreator.create(1, CloudDraftApi::class.java)!!

    private const val COVER_NAME = "cover.jpg"
    private const val FILE_NAME = "file.zip"

    suspend fun getCloudDraft(uuid: String): ResponseDraft {
        return RetrofitHelper.fire(draftApi) {
            // Only uuid is passed, so the map holds appkey, uuid and type but no ubid.
            getCloudDraft(getCloudDraftMap(uuid))
        }
    }

    suspend fun deleteCloudDraft(uuid: String, ubid: String): ResponseDeleteDraft {
        return RetrofitHelper.fire(draftApi) {
            // Passing ubid adds it as the fourth entry, after appkey, uuid and type.
            deleteCloudDraft(getCloudDraftMap(uuid, ubid))
        }
    }

    /**
     * 更新云草稿
     */
    suspend fun updateCloudDraft(
        uuid: String,
        ubid: String,
        duration: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ): ResponseUpdateDraft {
        return RetrofitHelper.fire(draftApi) {
            // Sends the same parts as createCloudDraft plus ubid as an extra text part.
            updateCloudDraft(
                getUpDraftMap(
                    uuid,
                    duration,
                    name,
                    ubid
                ),
                getZip(zipName),
                getCover(cover),
            )
        }
    }

    /**
     * 创建云草稿
     */
    suspend fun createCloudDraft(
        uuid: String,
        duration: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ): ResponseUploadDraft {
        return RetrofitHelper.fire(draftApi) {
            createCloudDraft(
                getUpDraftMap(
                    uuid,
                    duration,
                    name
                ),
                getZip(zipName),
                getCover(cover),
            )
        }
    }

    /**
     * 获取默认请求参数
     */
    private fun getCloudDraftMap(
        uuid: String,
        ubid: String? = null
    ): Map<String, String> {
        // LinkedHashMap iterates in insertion order, so the entries come out in the order they are
        // put below.
        val map = LinkedHashMap<String, String>()
        map[APP_KEY] = FlowSdkInit.APP_KEY
        map[UUID] = uuid
        map[TYPE] = FLOE_TYPE
        ubid?.let {
            map[UBID] = it
        }
        return map
    }

    /**
     * 获取默认请求参数
     */
    private fun getUpDraftMap(
        uuid: String,
        duration: Float,
        title: String,
        ubid: String? = null
    ): Map<String, RequestBody> {
        val map = LinkedHashMap<String, RequestBody>()
        map[APP_KEY] = RequestBody.create(MultipartBody.FORM, FlowSdkInit.APP_KEY)
        map[UUID] = RequestBody.create(MultipartBody.FORM, uuid)
        // Float.toString gives the text that is sent: 12.5f becomes "12.5" and 3f becomes "3.0".
        map[DURATION] = RequestBody.create(MultipartBody.FORM, duration.toString())
        map[TITLE] = RequestBody.create(MultipartBody.FORM, title)
        map[TYPE] = RequestBody.create(MultipartBody.FORM, FLOE_TYPE)
        ubid?.let {
            map[UBID] = RequestBody.create(MultipartBody.FORM, it)
        }
        return map
    }

    /**
     * 获取zip压缩包  Zip
     */
    private fun getZip(zip: RequestBody): MultipartBody.Part {
        // The part is named file with file name file.zip whatever the body holds; getCover does
        // the same with cover and cover.jpg.
        return MultipartBody.Part.createFormData(FILE, FILE_NAME, zip)
    }

    /**
     * 获取封面图  Jpg
     */
    private fun getCover(cover: RequestBody): MultipartBody.Part {
        return MultipartBody.Part.createFormData(COVER, COVER_NAME, cover)
    }
}
