/*
 * Lists saved drafts with a cover, a name, a relative update time and a cloud backup badge, and
 * supports a multi-select mode. Changing mMultipleChoice clears the selection and rebinds every
 * row. In that mode rows hide their details and show a choice mark. addChoice toggles drafts in
 * the selection, and getMultipleList reads it back.
 */
package com.dalrivio.veflow.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.utils.FlowUtils

import java.io.File

/**
 * 草稿列表适配器
 */
class ProjectDraftAdapter(list: MutableList<Draft>) :
    BaseQuickAdapter<Draft, BaseViewHolder>(R.layout.flow_item_draft, list) {

    /**
     * Switching the mode either way always starts from an empty selection, so picks from an
     * earlier session are never carried over.
     */
    var mMultipleChoice = false
        set(value) {
            field = value
            multipleChoiceList.clear()
            notifyDataSetChanged()
        }

    private val round = CommonUtils.dip2px(6f)
    private val multipleChoiceList = mutableListOf<Draft>()


    override fun convert(holder: BaseViewHolder, item: Draft) {
        holder.getView<ImageView>(R.id.ivIcon)
            .loadImageCenterCrop(
                File(item.localpath, "cover.jpg").canonicalPath,
                R.drawable.flow_ic_placeholder,
                round
            )

        holder.setGone(R.id.tvTime, mMultipleChoice)
        holder.setGone(R.id.tvName, mMultipleChoice)
        holder.setGone(R.id.ivMore, mMultipleChoice)
        holder.setGone(R.id.ivBackup, mMultipleChoice)
        holder.setGone(R.id.btnChoice, !mMultipleChoice)

        if (mMultipleChoice) {
            // btnChoice is shown only for drafts in the selection; membership is checked with
            // equals.
            holder.setVisible(R.id.btnChoice, multipleChoiceList.contains(item))
        } else {
            holder.setText(R.id.tvTime, getUpdateTime(context, item.updateTime))
            holder.setText(R.id.tvName, item.name)

            val ivBackup = holder.getView<ImageView>(R.id.ivBackup)
            // A null cloudId hides the badge; otherwise isCancelCloud() chooses the upload icon
            // over the success icon.
            if (item.cloudId == null) {
                ivBackup.visibility = View.GONE
            } else {
                ivBackup.visibility = View.VISIBLE
                if (item.isCancelCloud())
                    ivBackup.loadImage(R.drawable.flow_ic_draft_backup_upload)
                else
                    ivBackup.loadImage(R.drawable.flow_ic_draft_success)
            }
        }
    }

    fun addChoice(draft: Draft) {
        if (multipleChoiceList.contains(draft)) {
            multipleChoiceList.remove(draft)
        } else {
            multipleChoiceList.add(draft)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own selection list, not a copy, so later toggles or mode changes show
     * through it.
     */
    fun getMultipleList(): List<Draft> = multipleChoiceList


    /**
     * 更新时间
     */
    private fun getUpdateTime(context: Context, serverTime: Long): String {
        val newTime = System.currentTimeMillis()
        val t = newTime - serverTime

        // If the draft is more than 5 hours old (18,000,000 ms), or serverTime is zero, this shows
        // a formatted date. Otherwise the elapsed time is split into whole hours and leftover
        // minutes. For example, 2 h 30 min gives hour 2 and the hour string. 90 s gives minutes 1
        // and the minutes string. 45 s, or a future serverTime that makes t negative, falls
        // through to the "now" string.
        val time = if (t > 1000 * 60 * 60 * 5 || serverTime == 0L) {
            context.getString(R.string.flow_update_time, FlowUtils.longToDate(serverTime))
        } else {
            val secondValue = t / 1000
            val minuteValue = secondValue / 60
            val minutes = (minuteValue % 60).toInt()
            val hour = (minuteValue / 60).toInt()
            when {
                hour > 0 -> context.getString(R.string.flow_update_time_hour, hour)
                minutes >= 1 -> context.getString(R.string.flow_update_time_seconds, minutes)
                else -> context.getString(R.string.flow_update_time_now)
            }
        }
        return time
    }
}
