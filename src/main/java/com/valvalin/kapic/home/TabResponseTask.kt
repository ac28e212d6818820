/*
 * Turns a category response body into tabs on the UI thread. It Base64-decodes the text, parses
 * the JSON with Gson into a NetResponse of SortBean lists, and passes any non-empty list to the
 * fragment's initPager. An empty decode, blank JSON or a JsonParseException ends the task without
 * a log. A null response, a status other than 1 or null data logs a failure instead.
 */
package com.valvalin.kapic.home

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lannovo.bean.SortBean
import com.zenrolin.mycommon.model.NetResponse
import com.zenrolin.mycommon.util.Base64

internal class TabResponseTask(private val fragment: HomeFragment_new, private val res: String) : Runnable {
    override fun run() {
        val bytes = Base64.decode(res)
        if (bytes == null || bytes.size <= 0) {
            return
        }
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val json = String(bytes)
        if (TextUtils.isEmpty(json)) {
            return
        }
        Log.i("TabResponseTask", json)
        val response: NetResponse<List<SortBean>>? = try {
            Gson().fromJson<NetResponse<List<SortBean>>>(json, SortInfoToken().type)
        } catch (e: JsonParseException) {
            return
        }
        if (response != null && response!!.statusCode == 1 && response!!.getData() != null) {
            val data: List<SortBean>? = response!!.getData()
            if (data != null) {
                if (!data.isEmpty()) {
                    fragment.initPager(data)
                }
            }
        } else {
            //提示失败信息
            Log.i("TabResponseTask", "请求失败")
        }
    }
}
