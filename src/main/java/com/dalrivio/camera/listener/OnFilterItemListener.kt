package com.dalrivio.camera.listener

import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.bean.Sort

interface OnFilterItemListener {
    /**
     * A filter of the page of [sort] was chosen and is downloaded to [path]: its [position] and
     * [info].
     */
    fun onItemClick(sort: Sort, position: Int, info: FilterInfo, path: String)
}
