/*
 * Shows each preset style as its cover image, loaded at a fixed 28×28 dp size with 4 dp rounded
 * corners and a placeholder.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.PresetStyle

/**
 * 预设样式适配器
 */
class PresetAdapter(list: MutableList<PresetStyle>) :
    BaseQuickAdapter<PresetStyle, BaseViewHolder>(R.layout.flow_item_preset, list) {

    /**
     * Converted from dp to pixels once per adapter, not on every bind.
     */
    private val round = CommonUtils.dip2px(4f)
    private val width = CommonUtils.dip2px(28f)
    private val height = CommonUtils.dip2px(28f)

    override fun convert(holder: BaseViewHolder, item: PresetStyle) {
        holder.getView<ImageView>(R.id.ivIcon)
            .loadImage(item.cover, width, height, R.drawable.flow_ic_placeholder, round)
    }
}
