/*
 * Lists cloud drafts with a cover, title, ubid, duration, update time and a download-state
 * overlay, and lets callers redraw one row when its download changes. A row is found again either
 * by draft id or by the key CommonUtils.getKey builds from its ubid and url. It is then redrawn
 * through the shared refreshItem helper.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.DraftCloudInfo

class CloudDraftAdapter(list: MutableList<DraftCloudInfo>) :
    BaseQuickAdapter<DraftCloudInfo, BaseViewHolder>(
        R.layout.flow_item_cloud_draft,
        list
    ) {
    /**
     * Corner radius and the 64 by 64 dp cover size, in pixels.
     */
    private val round = CommonUtils.dip2px(4f)
    private val width = CommonUtils.dip2px(64f)
    private val height = CommonUtils.dip2px(64f)
    override fun convert(holder: BaseViewHolder, item: DraftCloudInfo) {
        holder.getView<ImageView>(R.id.ivIcon).loadImage(
            item.cloudDraft.cover, width, height, R.drawable.flow_ic_placeholder, round
        )
        holder.setText(R.id.tvName, item.cloudDraft.title)
        // The ubid and duration labels are fixed text; only the update-time label comes from
        // string resources.
        holder.setText(R.id.tvNum, "ubid：" + item.cloudDraft.ubid)
        holder.setText(R.id.tvDuration, "duration：" + item.cloudDraft.duration)
        holder.setText(
            R.id.tvUpdateTime,
            context.getString(R.string.flow_update) + "：" + item.cloudDraft.updatetime
        )
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val flLoading = holder.getView<FrameLayout>(R.id.flLoading)
        val ivDown = holder.getView<ImageView>(R.id.ivDownload)
        val ivSuccess = holder.getView<ImageView>(R.id.ivSuccess)
        // ivSuccess is reset to hidden first, so only the DOWN_SUCCESS branch can show it on a
        // recycled row.
        ivSuccess.visibility = View.GONE
        ivFailAgain.loadImage(R.drawable.flow_ic_fail_again, round = round)
        // The download icon shows for none and failure, the loading layer only while downloading,
        // the retry icon only after failure, and the success mark only once done.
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
                ivSuccess.visibility = View.VISIBLE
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

    fun refreshItem(info: DraftCloudInfo) {
        // Matches by cloud draft id; indexOfFirst yields -1 when no row has that id.
        refreshItem(this, data.indexOfFirst { it.cloudDraft.id == info.cloudDraft.id })
    }

    fun refreshItem(key: String) {
        // Matches the row whose key, rebuilt from its ubid and url, equals the given one; -1 when
        // none does.
        refreshItem(this, data.indexOfFirst { key == CommonUtils.getKey(it.cloudDraft.ubid, it.url) })
    }
}
