/*
 * Binds each operation-history entry to a row that shows its name and a checkbox. The checkbox
 * state and the text color both come from the entry's isUndo flag.
 */
package com.dalrivio.veflow.ui.adapter

import android.graphics.Color
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.HistoryInfo

/**
 * 操作历史适配器
 */
class HistoryAdapter(list: MutableList<HistoryInfo>) :
    BaseQuickAdapter<HistoryInfo, BaseViewHolder>(R.layout.flow_item_history, list) {
    override fun convert(holder: BaseViewHolder, item: HistoryInfo) {
        val cbUndo = holder.getView<CheckBox>(R.id.cbUndo)
        val tvName = holder.getView<TextView>(R.id.tvName)
        tvName.text = item.name
        // Both branches set the checkbox and the color, because a recycled row would otherwise
        // keep the previous entry's look; undone entries get a checked box and white text.
        if (item.isUndo) {
            cbUndo.isChecked = true
            tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            cbUndo.isChecked = false
            tvName.setTextColor(Color.parseColor("#B8B8B8"))
        }
    }
}
