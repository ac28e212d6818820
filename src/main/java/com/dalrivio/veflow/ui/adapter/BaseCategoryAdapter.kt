/*
 * Base adapter for category lists that tracks one checked position and refreshes only the rows
 * whose checked state changes.
 */
package com.dalrivio.veflow.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.data.CategoryInfo
import kotlin.math.max

abstract class BaseCategoryAdapter(id: Int, list: MutableList<CategoryInfo>, val default: Int = 0) :
    BaseQuickAdapter<CategoryInfo, BaseViewHolder>(id, list) {

    protected val round = CommonUtils.dip2px(4f)

    /**
     * Changing it redraws the old and new rows; setting the same value does nothing.
     */
    var lastChecked: Int = default
        set(value) {
            val i = field
            if (i != value) {
                field = value
                refreshItem(i, value)
            }
        }

    fun getCurrent(): CategoryInfo? {
        // Out of range, e.g. -1 or an empty list, gives null.
        return if (lastChecked in 0 until data.size)
            data[lastChecked]
        else null
    }

    fun setLastChecked(id: String?) {
        val last = lastChecked
        lastChecked = default
        if (id != null) {
            val def = default
            var i = data.indexOfFirst { it.networkData.id == id }
            // An id not found (-1), or any index below default, falls back to default; a null id
            // also leaves default selected.
            i = max(def, i)

            lastChecked = i
        }
        refreshItem(last, lastChecked)
    }

    fun refreshItem(info: CategoryInfo) {
        refreshItem(data.indexOfFirst { it.networkData.id == info.networkData.id })
    }

    fun refreshItem(key: String) {
        refreshItem(data.indexOfFirst { CommonUtils.getKey(it.networkData.id, it.networkData.file) == key })
    }

}
