/*
 * Callbacks for a category list: a click with its position, a check for whether a category is
 * downloaded, and a restore id for each sort.
 */
package com.dalrivio.veflow.listener

import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo

interface OnCategoryListener {

    /**
     * 点击
     */
    fun onCategory(sort: Sort, category: CategoryInfo, position: Int)

    /**
     * 是否已下载
     */
    fun isDownload(sort: Sort, category: CategoryInfo): Boolean

    fun getRestoreId(sort: Sort): String?
}
