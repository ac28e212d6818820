/*
 * Binds aspect-ratio choices to ProportionView cells and marks the cell at lastChecked as checked.
 */
package com.dalrivio.veflow.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.Proportion
import com.dalrivio.veflow.widget.ProportionView

/**
 * 比例选择适配器
 */
class ProportionAdapter(list: MutableList<Proportion>) :
    BaseQuickAdapter<Proportion, BaseViewHolder>(R.layout.flow_item_proportion, list) {

    /**
     * Assigning the current position does nothing. A new position is stored, and both the old and
     * new positions are passed to refreshItem.
     */
    var lastChecked = 0
        set(value) {
            val last = field
            if (last != value) {
                field = value
                refreshItem(last, value)
            }
        }

    override fun convert(holder: BaseViewHolder, item: Proportion) {
        val proportion = holder.getView<ProportionView>(R.id.proportion)
        proportion.proportion = item
        proportion.isChecked = lastChecked == holder.layoutPosition
    }
}
