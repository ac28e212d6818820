/*
 * Binds flower-style CategoryInfo rows: a centre-cropped cover, the selection frame and the
 * download overlays. It uses BaseCategoryAdapter's lastChecked and round as CategoryAdapter does.
 * Unlike CategoryAdapter, it has no GIF handling and binds no name or adjust icon.
 */
package com.dalrivio.veflow.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView

class FlowerAdapter(list: MutableList<CategoryInfo>) :
    BaseCategoryAdapter(R.layout.flow_item_flower, list) {
    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {
        // Id "0" marks the none entry, drawn from the local none drawable.
        if (item.networkData.id == "0") {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(
                R.drawable.flow_ic_none,
                R.drawable.flow_ic_placeholder,
                round
            )
        } else {
            // Prefers cover2 and falls back to cover when cover2 is null or empty.
            val url =
                if (TextUtils.isEmpty(item.networkData.cover2)) item.networkData.cover else item.networkData.cover2
            holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(
                url,
                R.drawable.flow_ic_placeholder, round
            )
        }
        // The frame is selected only when lastChecked equals this row's current layout position.
        holder.getView<FrameView>(R.id.frame).isSelected = lastChecked == holder.layoutPosition
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)

        val flLoading = holder.getView<FrameLayout>(R.id.flLoading)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        // The retry drawable is loaded on every bind; the branch below decides whether it is
        // visible.
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // All three overlays are set in each branch, so recycled rows keep no stale state; the
        // download icon stays visible for both none and failure.
        when (item.downStatue) {
            DownloadStatue.DOWN_NONE -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_ING -> {
                loading.setRound(round)
                flLoading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_SUCCESS -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_FAIL -> {
                flLoading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.VISIBLE
            }
        }
    }
}
