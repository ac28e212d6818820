/*
 * Calls the material and font endpoints through RetrofitHelper.fire, each with a form map that
 * always starts with os=android and the request type.
 */
package com.lannovo.album.uisdk.viewmodel.repository

import com.dalrivio.common.helper.RetrofitHelper
import com.lannovo.album.uisdk.api.ApiConfig
import com.lannovo.album.uisdk.api.MaterialLibraryApi
import com.lannovo.album.uisdk.api.RetrofitCreator
import com.lannovo.album.uisdk.api.TtfApi
import com.lannovo.album.uisdk.bean.ResponseData
import com.lannovo.album.uisdk.bean.ResponseSort

/**
 * Builds the form fields of the file server's requests; appkey, ver and lang are added by
 * RetrofitCreator's interceptor.
 */
object NetworkRepository {
    private const val OS = "os"
    private const val TYPE = "type"
    private const val CATEGORY = "category"
    private const val VER_MIN = "ver_min"
    private const val ANDROID = "android"

    //素材分类
    suspend fun getMaterialSort(minVer: String): ResponseSort {
        return RetrofitHelper.fire(RetrofitCreator.create<MaterialLibraryApi>()) {
            getMaterialLibrarySort(getMap(ApiConfig.TYPE_CLOUD_VIDEO, VER_MIN, minVer))
        }
    }

    //素材
    suspend fun getMaterialData(category: String): ResponseData {
        return RetrofitHelper.fire(RetrofitCreator.create<MaterialLibraryApi>()) {
            // Materials are requested one category at a time, under the category field.
            getMaterialLibraryData(getMap(ApiConfig.TYPE_CLOUD_VIDEO, CATEGORY, category))
        }
    }

    //字体
    suspend fun getTtfData(): ResponseData {
        // Fonts send only os and type.
        return RetrofitHelper.fire(RetrofitCreator.create<TtfApi>()) {
            getTtfList(getMap(ApiConfig.TYPE_FONT_2))
        }
    }

    /**
     * Extra fields come as key, value, key, value, so getMap(t, "ver_min", "2.0") gives
     * os=android, type=t, ver_min=2.0 in that order. An odd count throws on the missing value, and
     * a repeated key keeps its last value.
     */
    private fun getMap(type: String, vararg pairs: String): Map<String, String> {
        val map = linkedMapOf(OS to ANDROID, TYPE to type)
        for (i in pairs.indices step 2) {
            map[pairs[i]] = pairs[i + 1]
        }
        return map
    }
}
