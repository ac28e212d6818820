/*
 * Binds each BackupInfo to an upload row with the draft cover, name, author, size, update time and
 * a status icon. convert fills the whole row and picks the icon and labels from uploadStatue,
 * while the payload overload only rewrites the percentage. refreshItem replaces the stored item by
 * draft id and decides which of the two binding paths runs.
 */
package com.dalrivio.veflow.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.utils.FlowUtils

class UploadAdapter(list: MutableList<BackupInfo>) :
    BaseQuickAdapter<BackupInfo, BaseViewHolder>(R.layout.flow_item_upload, list) {
    /**
     * Pixel sizes worked out once from dp and passed to each image load: a 4dp corner radius and a
     * 64dp square target.
     */
    private val round = CommonUtils.dip2px(4f)
    private val width = CommonUtils.dip2px(64f)
    private val height = CommonUtils.dip2px(64f)
    override fun convert(holder: BaseViewHolder, item: BackupInfo) {
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        // The cover path is the draft's localpath plus /cover.jpg, loaded at the 64dp size with
        // the placeholder and corner radius.
        ivIcon.loadImage(
            item.draft.localpath + "/cover.jpg",
            width,
            height,
            R.drawable.flow_ic_placeholder,
            round
        )
        holder.setText(R.id.tvName, item.draft.name)
        holder.setText(
            R.id.tvAuthor,
            context.getString(R.string.flow_author) + "：" + item.draft.author
        )
        holder.setText(R.id.tvSize, context.getString(R.string.flow_size) + "：" + item.size)
        holder.setText(
            R.id.tvUpdateTime,
            context.getString(R.string.flow_update) + "：" + FlowUtils.longToDate(item.draft.updateTime)
        )
        val ivStatue = holder.getView<ImageView>(R.id.ivStatue)
        val tvProgress = holder.getView<TextView>(R.id.tvProgress)
        val tvFailed = holder.getView<TextView>(R.id.tvFailed)
        // Rows are recycled, so both labels are hidden and the icon is shown before the switch;
        // otherwise a row that last showed a failure or progress would keep that text.
        tvProgress.visibility = View.GONE
        tvFailed.visibility = View.GONE
        ivStatue.visibility = View.VISIBLE
        when (item.uploadStatue) {
            UploadStatue.WAIT ->                 //可以取消
                ivStatue.loadImage(R.drawable.flow_ic_draft_upload_cancel)
            UploadStatue.FAIL -> {
                ivStatue.loadImage(R.drawable.flow_ic_draft_upload_fail)
                tvFailed.visibility = View.VISIBLE
                tvFailed.text = item.errorMsg
            }
            UploadStatue.FAIL_AGAIN ->                 //重新上传
                ivStatue.loadImage(R.drawable.flow_ic_draft_upload_again)
            UploadStatue.UPLOAD -> {
                tvProgress.visibility = View.VISIBLE
                // The percentage has one decimal: progress 512 of totalSize 2048 gives
                // 100*512/2048 = 25.0, shown as 25.0%.
                tvProgress.text = String.format("%.1f%%", 100f * item.progress / item.totalSize)
                ivStatue.loadImage(
                    R.drawable.common_animated,
                    R.drawable.flow_ic_placeholder,
                    round
                )
            }
            else -> ivStatue.visibility = View.GONE
        }
    }

    /**
     * Used for partial updates from refreshItem; it leaves the icon and other texts alone and only
     * shows the progress label, recomputed the same way as in the full bind.
     */
    override fun convert(holder: BaseViewHolder, item: BackupInfo, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val tvProgress = holder.getView<TextView>(R.id.tvProgress)
        tvProgress.visibility = View.VISIBLE
        tvProgress.text = String.format("%.1f%%", 100f * item.progress / item.totalSize)
    }

    /**
     * 刷新Item
     */
    fun refreshItem(info: BackupInfo) {
        // Matches on draft id, so only the first row with that id is replaced; if none matches,
        // nothing changes and nothing is notified.
        var index: Int = data.indexOfFirst { it.draft.id == info.draft.id }
        //判断是否需要刷新
        if (index > -1) {
            data[index] = info
            // Below a progress of 1, or outside UPLOAD, the whole row is rebound so status and icon
            // get set; otherwise the payload path only updates the percentage.
            if (data[index].uploadStatue != UploadStatue.UPLOAD || data[index].progress < 1) {
                notifyItemChanged(index)
            } else {
                notifyItemChanged(index, 1)
            }
        }
    }
}
