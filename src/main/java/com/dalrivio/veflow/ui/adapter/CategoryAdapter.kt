/*
 * Binds each CategoryInfo row of a category picker: icon, name, selection frame, adjust icon and
 * download overlays. Layout and display switches come from CategoryConfig. The selected position
 * and corner radius come from BaseCategoryAdapter as lastChecked and round, so a change of
 * selection only shows once the affected rows are rebound.
 */
package com.dalrivio.veflow.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadGif
import com.lannovo.helper.loadImage
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.widget.FrameView
import java.util.Locale

/**
 * A positive spanCount picks the vertical item layout; zero or less picks the plain one.
 */
class CategoryAdapter(list: MutableList<CategoryInfo>, var config: CategoryConfig) :
    BaseCategoryAdapter(if (config.spanCount > 0) R.layout.flow_item_category_vertical else R.layout.flow_item_category, list, if (config.isNone) 0 else -1) {
    private val width = CommonUtils.dip2px(48f)
    private val height = CommonUtils.dip2px(54f)
    override fun convert(holder: BaseViewHolder, item: CategoryInfo) {
        // An item whose id is "0" is the none entry, drawn from the local none drawable instead of
        // a remote cover.
        if (item.networkData.id == "0") {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(
                R.drawable.flow_ic_none,
                R.drawable.flow_ic_placeholder,
                round
            )
        } else {
            // cover2 wins when set; a null or empty cover2 falls back to cover.
            val url =
                if (TextUtils.isEmpty(item.networkData.cover2)) item.networkData.cover else item.networkData.cover2
            if (!config.isGif) {
                // Even with isGif off, a URL holding ".gif" in any case, such as "a.GIF", is still
                // loaded as an animated image.
                if (!TextUtils.isEmpty(url) && url!!.lowercase(Locale.ROOT).contains(".gif")) {
                    holder.getView<ImageView>(R.id.ivIcon).loadGif(
                        url,
                        width, height, R.drawable.flow_ic_placeholder, round
                    )
                } else {
                    holder.getView<ImageView>(R.id.ivIcon).loadImage(
                        url, width, height, R.drawable.flow_ic_placeholder, round
                    )
                }
            } else {
                holder.getView<ImageView>(R.id.ivIcon).loadGif(
                    url, width, height, R.drawable.flow_ic_placeholder, round
                )
            }
        }
        holder.setText(R.id.tvName, item.networkData.name)

        // Only the row whose current layout position equals lastChecked draws its frame as
        // selected.
        holder.getView<FrameView>(R.id.frame).isSelected = lastChecked == holder.layoutPosition
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)

        val flLoading = holder.getView<FrameLayout>(R.id.flLoading)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // Every branch sets all three overlay views, so a recycled row keeps no stale state: none
        // shows the download icon, in progress shows the loading layer, success shows nothing, and
        // failure shows both the download and retry icons.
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
        holder.setGone(R.id.tvName, config.hideName)
        // hideAdjust hides the adjust icon on every row; otherwise it shows only on the row at
        // lastChecked.
        if (config!!.hideAdjust) {
            holder.setGone(R.id.ivAdjust, true)
        } else {
            holder.setGone(R.id.ivAdjust, holder.layoutPosition != lastChecked)
        }
    }
}
