/*
 * Shows a generic list of BaseInfo items with an optional cover and a name, highlighting one row
 * through the FrameView selected state; lastChecked holds that row, and -1 means none.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.BaseInfo
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.widget.FrameView

class BaseInfoAdapter<T : BaseInfo>(list: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.flow_item_baseinfo, list) {

    private val mRound = CommonUtils.dip2px(4f)

    private var lastChecked = -1

    override fun convert(holder: BaseViewHolder, item: T) {
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        when {
            // A resource cover id wins; otherwise a markCover equal to DEFAULT_ID hides the icon,
            // and any other value is loaded as an image source.
            item.markCoverId != 0 -> {
                ivIcon.visibility = View.VISIBLE
                ivIcon.loadImage(item.markCoverId, R.drawable.flow_ic_placeholder, mRound)
            }
            item.markCover == ValueManager.DEFAULT_ID -> {
                ivIcon.visibility = View.GONE
            }
            else -> {
                ivIcon.visibility = View.VISIBLE
                ivIcon.loadImage(item.markCover, R.drawable.flow_ic_placeholder, mRound)
            }
        }
        // Compared with layoutPosition, so lastChecked must be a row position.
        holder.getView<FrameView>(R.id.frame).isSelected = lastChecked == holder.layoutPosition
        holder.setText(R.id.tvName, item.markName)
    }

    fun setLastChecked(checked: Int) {
        if (lastChecked != checked) {
            val lc = lastChecked
            lastChecked = checked
            refreshItem(lc, checked)
        }
    }

    fun setLastChecked(id: String?) {
        val lastChecked = this.lastChecked
        // Becomes -1 when no item's markId equals id, clearing the highlight; unlike the Int
        // overload, both rows are refreshed even if unchanged.
        this.lastChecked = data.indexOfFirst { it.markId == id }
        refreshItem(lastChecked, this.lastChecked)
    }
}
