/*
 * Builds query maps for the sort and data endpoints and sends them through RetrofitHelper.fire,
 * with networkApi as the receiver of the block. Each map starts with the app key, the SDK version,
 * os android and a language code. It then adds type and, depending on the call, the minimum
 * version or a category. getCategoryData and getData both reach the API's getData and differ only
 * in whether a category entry is sent.
 */
package com.dalrivio.veflow.viewmodel.repository

import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.common.helper.RetrofitHelper
import com.dalrivio.veflow.api.NetworkApi
import com.dalrivio.veflow.api.RetrofitCreator
import com.dalrivio.veflow.bean.ResponseData
import com.dalrivio.veflow.bean.ResponseSort
import com.dalrivio.veflow.entry.FlowSdkInit

object NetworkRepository {

    private const val APP_KEY = "appkey"
    private const val VER = "ver"
    private const val OS = "os"
    private const val LANG = "lang"
    private const val TYPE = "type"
    private const val CATEGORY = "category"
    private const val VER_MIN = "ver_min"

    private const val ANDROID = "android"
    private const val LANGUAGE_CN = "cn"
    private const val LANGUAGE_EN = "en"

    /**
     * Built once, on first use of the object; a null from create makes that first use throw.
     */
    private val networkApi: NetworkApi = RetrofitCreator.create(2, NetworkApi::class.java)!!

    /**
     * 获取分类
     */
    suspend fun getSort(type: String, minVer: String): ResponseSort {
        return RetrofitHelper.fire(networkApi) {
            // The helper takes minVer first and then type, the reverse of this function's
            // parameter order.
            getSort(getSortMap(minVer, type))
        }
    }

    /**
     * 获取分类信息
     */
    suspend fun getCategoryData(type: String, category: String): ResponseData {
        return RetrofitHelper.fire(networkApi) {
            getData(getCategoryMap(category, type))
        }
    }

    /**
     * 获取所有信息
     */
    suspend fun getData(type: String): ResponseData {
        return RetrofitHelper.fire(networkApi) {
            getData(getDataMap(type))
        }
    }

    /**
     * appkey 版本号 ，系统（安卓） 语言 类型 最小版本
     */
    private fun getSortMap(
        minVer: String,
        type: String
    ): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map[APP_KEY] = FlowSdkInit.APP_KEY
        map[VER] = FlowSdkInit.version
        map[OS] = ANDROID
        // Checked on each call, so a language switch affects the next request; any locale for
        // which isZh is false, such as German, gets en.
        map[LANG] = if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) {
            LANGUAGE_CN
        } else {
            LANGUAGE_EN
        }
        map[TYPE] = type
        map[VER_MIN] = minVer
        return map
    }

    /**
     * appkey 版本号 ，系统（安卓） 语言 类型 分类名
     */
    private fun getCategoryMap(category: String, type: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map[APP_KEY] = FlowSdkInit.APP_KEY
        map[VER] = FlowSdkInit.version
        map[OS] = ANDROID
        map[LANG] = if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) {
            LANGUAGE_CN
        } else {
            LANGUAGE_EN
        }
        map[TYPE] = type
        // For example, type t and category c under a Chinese locale give appkey, ver, os=android,
        // lang=cn, type=t and category=c, in that order.
        map[CATEGORY] = category
        return map
    }


    /**
     * appkey 版本号 ，系统（安卓） 语言 类型
     */
    private fun getDataMap(type: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map[APP_KEY] = FlowSdkInit.APP_KEY
        map[VER] = FlowSdkInit.version
        map[OS] = ANDROID
        map[LANG] = if (ChangeLanguageHelper.isZh(FlowSdkInit.context)) {
            LANGUAGE_CN
        } else {
            LANGUAGE_EN
        }
        map[TYPE] = type
        return map
    }
}
