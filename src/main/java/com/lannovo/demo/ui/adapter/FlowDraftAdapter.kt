/*
 * Binds each Draft row: a rounded, center-cropped cover, a relative or dated update time from
 * getUpdateTime, the name, and a backup badge picked from the draft's cloud state.
 */
package com.lannovo.demo.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvalin.kapic.R
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.engine.R.id.ivIcon
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.utils.FlowUtils

import java.io.File

class FlowDraftAdapter(list: MutableList<Draft>) :
    BaseQuickAdapter<Draft, BaseViewHolder>(R.layout.item_draft_flow, list) {

    /**
     * Corner radius in pixels, converted once from 6 dp.
     */
    private val round = CommonUtils.dip2px(6F)
    override fun convert(holder: BaseViewHolder, item: Draft) {
        loadImageCenterCrop(
            holder.getView(ivIcon),
            File(item.localpath, "cover.jpg").canonicalPath,
            R.drawable.flow_ic_placeholder,
            round,
        )
        holder.setText(R.id.tvTime, getUpdateTime(context, item.updateTime))
        holder.setText(R.id.tvName, item.name)

        val ivBackup: ImageView = holder.getView(R.id.ivBackup)
        // A null cloudId hides the badge; otherwise isCancelCloud picks the upload icon, else the
        // success icon.
        if (item.cloudId == null) {
            ivBackup.visibility = View.GONE
        } else {
            ivBackup.visibility = View.VISIBLE
            if (item.isCancelCloud()) {
                loadImage(ivBackup, R.drawable.flow_ic_draft_backup_upload)
            } else {
                loadImage(ivBackup, R.drawable.flow_ic_draft_success)
            }
        }

    }

    /** Relative time within the last 5 hours, otherwise the full date. */
    private fun getUpdateTime(context: Context, time: Long): String {
        val update: Long = System.currentTimeMillis() - time
        // The cutoff is 18,000,000 ms; a time of 0 also takes the dated string.
        return if (update > 5 * 60 * 60 * 1000 || time == 0L) {
            context.getString(R.string.flow_update_time, FlowUtils.longToDate(time))
        } else {
            // allSecond counts whole minutes and second the minutes past the hour: 150 minutes
            // gives hour 2 and the hour string, 90 seconds gives 1 and the seconds string, under a
            // minute the now string.
            var allSecond = update / 1000 / 60
            val second = (allSecond % 60).toInt()
            val hour = (allSecond / 60).toInt()
            when {
                hour > 0 -> {
                    context.getString(R.string.flow_update_time_hour, hour)
                }
                second >= 1 -> {
                    context.getString(R.string.flow_update_time_seconds, second)
                }
                else -> {
                    context.getString(R.string.flow_update_time_now)
                }
            }
        }
    }
}
