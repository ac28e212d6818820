/*
 * Binds mask categories to cells with an icon, a name, a selection frame and overlays that follow
 * each item's download status. The corner radius round and the selected position lastChecked are
 * inherited from BaseCategoryAdapter. A cell is drawn as selected when its layout position equals
 * lastChecked.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView

/**
 * 蒙版适配器
 */
class MaskAdapter(list: MutableList<CategoryInfo>) :
    BaseCategoryAdapter(R.layout.flow_item_mask, list) {

    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {

        // The item whose id is "0" gets the local drawable flow_ic_none instead of a network
        // cover.
        if (item.networkData.id == "0") {
            holder.getView<ImageView>(R.id.ivIcon)
                .loadImage(R.drawable.flow_ic_none, R.drawable.flow_ic_placeholder, round)

        } else {
            holder.getView<ImageView>(R.id.ivIcon)
                .loadImage(item.networkData.cover, R.drawable.flow_ic_placeholder, round)
        }

        holder.setText(R.id.tvName, item.networkData.name)

        holder.getView<FrameView>(R.id.frame).setSelected(lastChecked == holder.layoutPosition)

        val ivFail: ImageView = holder.getView(R.id.ivFailAgain)
        val flLoading: FrameLayout = holder.getView(R.id.flLoading)
        val ivDownload: ImageView = holder.getView(R.id.ivDown)
        val loading: LoadingView = holder.getView(R.id.loading)
        ivFail.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // Each listed status sets all three overlay views so that a recycled cell carries no state
        // from the item it showed before. Downloading shows only the loading layer. Failed shows
        // the download and fail icons. Succeeded hides all three. Not downloaded shows only the
        // download icon. Any other status leaves the views as the previous binding set them.
        when (item.downStatue) {
            DownloadStatue.DOWN_ING -> {
                loading.setRound(round)
                flLoading.visibility = View.VISIBLE
                ivDownload.visibility = View.GONE
                ivFail.visibility = View.GONE
            }
            DownloadStatue.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivDownload.visibility = View.VISIBLE
                ivFail.visibility = View.VISIBLE
            }
            DownloadStatue.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivDownload.visibility = View.GONE
                ivFail.visibility = View.GONE
            }
            DownloadStatue.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivDownload.visibility = View.VISIBLE
                ivFail.visibility = View.GONE
            }
            else -> {}
        }
    }
}
