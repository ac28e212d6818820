/*
 * Shows the filter category names as a row of titles and highlights one of them through the
 * pressed state. setCheck moves the highlight and has the old and new rows redrawn.
 */
package com.dalrivio.camera.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.camera.R
import com.dalrivio.camera.bean.Sort
import com.dalrivio.common.helper.refreshItem

class TitleAdapter(list: MutableList<Sort>?) :
    BaseQuickAdapter<Sort, BaseViewHolder>(R.layout.camera_item_title, list) {
    /**
     * Starts at 0, so the first title is highlighted before any setCheck call.
     */
    private var lastCheck = 0

    override fun convert(holder: BaseViewHolder, item: Sort) {
        holder.getView<TextView>(R.id.tvTitle).apply {
            isPressed = holder.layoutPosition == lastCheck
            text = item.name
        }
    }

    fun setCheck(position: Int) {
        if (position != lastCheck) {
            val temp = lastCheck
            lastCheck = position
            // Passes the old and new positions to the shared helper so both titles can be redrawn;
            // the same position twice does nothing.
            refreshItem(this, temp, position)
        }
    }
}
