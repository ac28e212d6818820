/*
 * Builds query-parameter maps and sends the music requests through RetrofitHelper.fire, passing a
 * block that runs against a MusicApi. Every request reads the app key, version and context from
 * MusicSdkInit at call time and picks the lang value through ChangeLanguageHelper, so each map
 * reflects the state at the moment of the call. A new MusicApi instance is created for each
 * request through the musicApi getter.
 */
package com.dalrivio.music.viewmodel.repository

import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.common.helper.RetrofitHelper
import com.dalrivio.music.api.MusicApi
import com.dalrivio.music.api.RetrofitCreator
import com.dalrivio.music.bean.ResponseData
import com.dalrivio.music.bean.ResponsePageData
import com.dalrivio.music.bean.ResponseSort
import com.dalrivio.music.entry.MusicSdkInit

object NetworkRepository {
    /**
     * Created on each call, so the base URL of the current config is used.
     */
    private val musicApi get() = RetrofitCreator.create(MusicApi::class.java)

    //排序列表
    suspend fun getMusicSort(minVer: String): ResponseSort {
        // The sort list request sends ver_min rather than a category.
        return RetrofitHelper.fire(musicApi) { getMusicSort(getSortMap(minVer)) }
    }

    //音乐
    suspend fun getMusicData(category: String): ResponseData {
        return RetrofitHelper.fire(musicApi) {
            getMusicData(getMusicMap(category))
        }
    }

    /**
     * This paged overload sends the same parameters as the unpaged one plus page_num as a decimal
     * string, so page 3 is sent as "3".
     */
    suspend fun getMusicData(category: String, pageNum: Int): ResponsePageData {
        return RetrofitHelper.fire(musicApi) { getMusicPageData(getMusicMap(category, pageNum)) }
    }

    private const val APP_KEY = "appkey"
    private const val VER = "ver"
    private const val OS = "os"
    private const val LANG = "lang"
    private const val LANGUAGE_CN = "cn"
    private const val LANGUAGE_EN = "en"
    private const val CATEGORY = "category"
    private const val VER_MIN = "ver_min"
    private const val TYPE = "type"
    private const val PAGE_NUM = "page_num"
    private const val ANDROID = "android"

    private fun getSortMap(minVer: String): Map<String, String> {
        // LinkedHashMap keeps insertion order, so the map iterates as appkey, ver, os, lang, type,
        // ver_min.
        val hashMap = LinkedHashMap<String, String>()
        hashMap[APP_KEY] = MusicSdkInit.APP_KEY
        hashMap[VER] = MusicSdkInit.getVersion()
        hashMap[OS] = ANDROID
        // Any language for which isZh is false, not only English, is sent as "en".
        hashMap[LANG] =
            if (ChangeLanguageHelper.isZh(MusicSdkInit.context)) LANGUAGE_CN else LANGUAGE_EN
        hashMap[TYPE] = "cloud_music"
        hashMap[VER_MIN] = minVer
        return hashMap
    }

    /**
     * Both getMusicMap overloads build the same base entries as getSortMap, so a change to a
     * shared key has to be made in all three builders.
     */
    private fun getMusicMap(category: String): Map<String, String> {
        val hashMap = LinkedHashMap<String, String>()
        hashMap[APP_KEY] = MusicSdkInit.APP_KEY
        hashMap[VER] = MusicSdkInit.getVersion()
        hashMap[OS] = ANDROID
        hashMap[LANG] =
            if (ChangeLanguageHelper.isZh(MusicSdkInit.context)) LANGUAGE_CN else LANGUAGE_EN
        hashMap[TYPE] = "cloud_music"
        hashMap[CATEGORY] = category
        return hashMap
    }

    private fun getMusicMap(category: String, pageNum: Int): Map<String, String> {
        val hashMap = LinkedHashMap<String, String>()
        hashMap[APP_KEY] = MusicSdkInit.APP_KEY
        hashMap[VER] = MusicSdkInit.getVersion()
        hashMap[OS] = ANDROID
        hashMap[LANG] =
            if (ChangeLanguageHelper.isZh(MusicSdkInit.context)) LANGUAGE_CN else LANGUAGE_EN
        hashMap[TYPE] = "cloud_music"
        hashMap[CATEGORY] = category
        hashMap[PAGE_NUM] = pageNum.toString()
        return hashMap
    }
}
