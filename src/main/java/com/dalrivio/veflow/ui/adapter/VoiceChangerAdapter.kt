/*
 * A single-choice list of voice effects where the row at checkedPosition is drawn selected through
 * FrameView.isSelected; setLastChecked moves the selection by typeId and passes the old and new
 * positions to refreshItem.
 */
package com.dalrivio.veflow.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.MusicEffectInfo
import com.dalrivio.veflow.widget.FrameView
import kotlin.math.max

class VoiceChangerAdapter(list: List<MusicEffectInfo>) :
    BaseQuickAdapter<MusicEffectInfo, BaseViewHolder>(R.layout.flow_item_voice_changer, list.toMutableList()) {
    private var checkedPosition = 0

    override fun convert(holder: BaseViewHolder, item: MusicEffectInfo) {
        val frameView = holder.getView<FrameView>(R.id.frame)
        frameView.isSelected = checkedPosition == holder.layoutPosition
        holder.setText(R.id.tvName, item.text)
    }

    /**
     * 获得当前选中的位置
     */
    val lastChecked: Int
        get() = checkedPosition

    /**
     * 设置默认选择
     *
     * @param typeId 默认ID
     */
    fun setLastChecked(typeId: Int) {
        val old = checkedPosition
        // An unknown typeId gives -1, which is clamped to 0, so the first effect becomes selected;
        // with empty data the position still becomes 0.
        var index: Int = data.indexOfFirst { it.typeId == typeId }
        index = max(0, index)
        checkedPosition = index
        refreshItem(this, old, checkedPosition)
    }
}
