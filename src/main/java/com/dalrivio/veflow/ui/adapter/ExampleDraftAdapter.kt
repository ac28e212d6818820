/*
 * Shows example drafts as centre-cropped covers, with a loading layer and retry icon driven by
 * each item's download state. It also tracks one checked position. setLastChecked moves the check
 * and redraws the rows involved. getCurrent reads the checked item back, and refreshItem redraws
 * one row found by id or by download key.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo

class ExampleDraftAdapter(list: MutableList<CategoryInfo>) :
    BaseQuickAdapter<CategoryInfo, BaseViewHolder>(R.layout.flow_item_example, list) {
    private val round = CommonUtils.dip2px(6f)

    /**
     * -1 means nothing is checked; getCurrent then returns null.
     */
    private var lastChecked = -1

    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {
        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
            item.networkData.cover,
            R.drawable.flow_ic_placeholder,
            round
        )
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val flLoading = holder.getView<FrameLayout>(R.id.flLoading)
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // Both overlays are set in every branch, so a recycled row shows the loading layer only
        // while downloading and the retry icon only after failure.
        when (item.downStatue) {
            DownloadStatue.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_ING -> {
                loading.setRound(round)
                flLoading.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivFailAgain.visibility = View.VISIBLE
            }
        }
    }

    fun setLastChecked(checked: Int) {
        // Equal values are skipped, so re-checking the same row causes no redraw; moving from 2 to
        // 5 refreshes rows 2 and 5.
        if (lastChecked != checked) {
            val last = lastChecked
            lastChecked = checked
            refreshItem(this, last, lastChecked)
        }
    }

    fun getCurrent(): CategoryInfo? {
        // Guards against -1 and against positions past the end, for example after the list shrank,
        // by returning null.
        return if (lastChecked in data.indices) data[lastChecked] else null
    }

    fun refreshItem(info: CategoryInfo) {
        refreshItem(this, data.indexOfFirst { it.networkData.id == info.networkData.id })
    }

    fun refreshItem(key: String) {
        // The key is rebuilt from networkData.id and networkData.file for each row until one
        // matches.
        refreshItem(this,
            data.indexOfFirst { key == CommonUtils.getKey(it.networkData.id, it.networkData.file) })
    }
}
