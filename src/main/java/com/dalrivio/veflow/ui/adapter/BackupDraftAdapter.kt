/*
 * Binds backup draft rows: cover, name, author, size and update time labels, a selection checkbox
 * and a backup icon.
 */
package com.dalrivio.veflow.ui.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.utils.FlowUtils

class BackupDraftAdapter(list: MutableList<BackupInfo>) :
    BaseQuickAdapter<BackupInfo, BaseViewHolder>(R.layout.flow_item_backup, list) {

    /**
     * Corner radius and the 64dp cover size are converted to pixels once per adapter.
     */
    private val round = CommonUtils.dip2px(4f)
    private val width = CommonUtils.dip2px(64f)
    private val height = CommonUtils.dip2px(64f)

    override fun convert(holder: BaseViewHolder, item: BackupInfo) {
        holder.getView<ImageView>(R.id.ivIcon)
            .loadImage("${item.draft.localpath}/${ValueManager.COVER}", width, height, R.drawable.flow_ic_placeholder, round)
        holder.setText(R.id.tvName, item.draft.name)
        holder.setText(R.id.tvAuthor, context.getString(R.string.flow_author) + "：" + item.draft.author)
        holder.setText(R.id.tvSize, context.getString(R.string.flow_size) + "：" + item.size)
        holder.setText(R.id.tvUpdateTime, context.getString(R.string.flow_update) + "：" + FlowUtils.longToDate(item.draft.updateTime))
        holder.getView<CheckBox>(R.id.cbSelected).apply {
            // The box can be toggled only when isCancelCloud is true; its checked state mirrors
            // item.isSelected and is not written back here.
            this.isEnabled = item.draft.isCancelCloud()
            this.isChecked = item.isSelected
        }

        // The backup icon shows only for drafts with a cloudId.
        holder.setVisible(R.id.ivBackup, item.draft.cloudId != null)
    }

}
