/*
 * Binds category titles and tracks one selected position. The position can be set by a Sort id or
 * by index, and the old and new positions are then passed to refreshItem.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.Sort

import kotlin.math.max

/**
 * 分类标题适配器
 */
class TitleAdapter(list: MutableList<Sort>?) :
    BaseQuickAdapter<Sort, BaseViewHolder>(R.layout.flow_item_title, list) {

    var lastCheck = 0
        private set

    override fun convert(holder: BaseViewHolder, item: Sort) {
        val textView = holder.getView<TextView>(R.id.tvTitle)
        textView.isSelected = (holder.layoutPosition == lastCheck)
        textView.text = item.name
    }

    fun setCheck(lastCheck: String?) {
        val oldPosition = this.lastCheck
        // An id with no match gives -1, which max turns into 0, so the first title becomes
        // selected.
        val position = data.indexOfFirst {
            it.id == lastCheck
        }
        this.lastCheck = max(0, position)
        refreshItem(oldPosition, this.lastCheck)
    }

    fun setCheck(position: Int) {
        val oldPosition = this.lastCheck
        if (position != oldPosition) {
            this.lastCheck = position
        }
        // refreshItem runs even when the position is unchanged.
        refreshItem(oldPosition, lastCheck)
    }
}
