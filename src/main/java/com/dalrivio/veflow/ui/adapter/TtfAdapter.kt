/*
 * Binds title-font categories to cells that show either an 80×28 dp cover or a name label, along
 * with a selection frame and download-status overlays. round and lastChecked are inherited from
 * BaseCategoryAdapter. A cell is selected when its layout position equals lastChecked.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView

/**
 * 标题字体适配器
 */
class TtfAdapter(list: MutableList<CategoryInfo>) :
    BaseCategoryAdapter(R.layout.flow_item_ttf, list) {

    private val width = CommonUtils.dip2px(80f)
    private val height = CommonUtils.dip2px(28f)

    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {

        // The cover is requested for every item, including the one whose id is "0", before the
        // code below decides what is visible.
        holder.getView<ImageView>(R.id.ivIcon)
            .loadImage(item.networkData.cover, width, height, R.drawable.flow_ic_placeholder, round)

        // Only the item whose id is "0" shows its name text instead of the cover image; every
        // other item shows the image.
        if (item.networkData.id == "0") {
            holder.setGone(R.id.ivIcon, true)
            holder.setGone(R.id.tvName, false)
        } else {
            holder.setGone(R.id.ivIcon, false)
            holder.setGone(R.id.tvName, true)
        }

        holder.getView<FrameView>(R.id.frame).setSelected(lastChecked == holder.layoutPosition)

        val ivFail: ImageView = holder.getView(R.id.ivFailAgain)
        val flLoading: FrameLayout = holder.getView(R.id.flLoading)
        val ivDownload: ImageView = holder.getView(R.id.ivDown)
        val loading: LoadingView = holder.getView(R.id.loading)
        ivFail.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // Each listed status sets all three overlay views so that a recycled cell carries no stale
        // state. Downloading shows only the loading layer. Failed shows the download and fail
        // icons. Succeeded hides all three. Not downloaded shows only the download icon. Any other
        // status leaves the views as the previous binding set them.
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
