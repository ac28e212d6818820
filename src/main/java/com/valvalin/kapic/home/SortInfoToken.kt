/*
 * Holds the full generic response type so Gson can parse sort-category lists.
 */
package com.valvalin.kapic.home

import com.google.gson.reflect.TypeToken
import com.lannovo.bean.SortBean
import com.zenrolin.mycommon.model.NetResponse

internal class SortInfoToken : TypeToken<NetResponse<List<SortBean?>?>?>()
