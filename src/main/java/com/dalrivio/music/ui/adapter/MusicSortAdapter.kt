/*
 * Binds each Sort from a copy of the given list to a row showing its name and its center-cropped,
 * rounded icon.
 */
package com.dalrivio.music.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.music.R
import com.dalrivio.music.bean.Sort

class MusicSortAdapter(list: List<Sort>) :
    BaseQuickAdapter<Sort, BaseViewHolder>(R.layout.music_item_sort, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: Sort) {
        loadImageCenterCrop(
            holder.getView<ImageView>(R.id.ivIcon), item.icon,
            R.drawable.music_ic_placeholder,
            ROUND
        )
        holder.setText(R.id.tvName, item.name)
    }

    companion object {
        /**
         * convert uses this constant; the top-level ROUND in MusicPagedAdapter.kt is private to
         * that file.
         */
        private const val ROUND = 50
    }
}
