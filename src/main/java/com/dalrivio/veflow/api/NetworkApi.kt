/*
 * Declares the Retrofit endpoints for listing resource files and their categories, both posted as
 * url-encoded form fields. The companion holds string constants that name resource kinds such as
 * music, fonts, stickers, filters and masks.
 */
package com.dalrivio.veflow.api

import com.dalrivio.veflow.bean.ResponseData
import com.dalrivio.veflow.bean.ResponseSort
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NetworkApi {

    companion object {
        /**
         * 音乐
         */
        const val PE_TYPE_MUSIC = "cloud_music"

        /**
         * 字体
         */
        const val PE_TYPE_TTF = "font"

        /**
         * 贴纸
         */
        const val PE_TYPE_STICKER = "collage_pe"

        /**
         * 字幕
         */
        const val PE_TYPE_SUBTITLE = "text"

        /**
         * 字幕模板
         */
        const val PE_TYPE_SUBTITLE_TEMPLATE = "text_template"

        /**
         * 花字
         */
        const val PE_TYPE_FLOWER = "flower"
        /**
         * 特效
         */
        const val PE_TYPE_EFFECT = "specialeffects"

        /**
         * 动画
         */
        const val PE_TYPE_ANIM = "animate"

        /**
         * 天空
         */
        const val PE_TYPE_SKY = "skyv"
        /**
         * 滤镜
         */
        const val PE_TYPE_FILTER = "filter"
        /**
         * 动画贴纸
         */
        const val PE_TYPE_ANIM_STICKER = "ani_sticker"
        /**
         * 动画字幕
         */
        const val PE_TYPE_ANIM_SUBTITLE = "ani_subtitle"

        const val PE_TYPE_EXAMPLE = "flow_model_list"

        /**
         * 蒙版
         */
        const val PE_TYPE_MASK = "mask"
    }


    /**
     * Each map entry becomes one form field, and the relative path resolves against the base url
     * of the Retrofit instance that created this interface.
     */
    @FormUrlEncoded
    @POST("api/v1/file/list")
    fun getData(@FieldMap map: Map<String, String>): Call<ResponseData>

    /**
     * Uses the same form-field encoding as getData, but posts to a different endpoint and parses a
     * different response type.
     */
    @FormUrlEncoded
    @POST("api/v1/type/list")
    fun getSort(@FieldMap map: Map<String, String>): Call<ResponseSort>

}
