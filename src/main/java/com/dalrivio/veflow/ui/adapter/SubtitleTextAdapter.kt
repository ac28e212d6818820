/*
 * Shows each subtitle text as its first character and highlights the row at lastCheck.
 * setCheckLast moves the highlight, and modifyName replaces the highlighted text.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.veflow.R

/**
 * 字幕文本框
 */
class SubtitleTextAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.flow_item_subtitle_text, list) {

    private var lastCheck = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvName: TextView = holder.getView(R.id.tvName)
        // substring(0, 1) requires every item to hold at least one character.
        tvName.text = item.substring(0, 1)
        tvName.isSelected = holder.layoutPosition == lastCheck
    }

    fun setCheckLast(last: Int) {
        val cur = lastCheck
        lastCheck = last
        refreshItem(cur, last)
    }

    fun modifyName(name: String) {
        // If lastCheck is out of range, for example after setCheckLast was given a bad index, this
        // does nothing.
        if (lastCheck in 0 until data.size) {
            data[lastCheck] = name
            refreshItem(lastCheck)
        }
    }
}
