/*
 * Shows the picked media items in order. Each row has a center-cropped thumbnail, a 1-based index,
 * a type icon and, for videos, a duration label. setDrag takes a holder from outside code and
 * switches that row between its drag look (mask) and its normal look (delete button).
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.utils.DateTimeUtils

/**
 * 已选片段适配器
 */
class SelectedAdapter(list: MutableList<MediaInfo>) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(
    R.layout.album_item_selected,
    list
) {

    override fun convert(holder: BaseViewHolder, item: MediaInfo) {
        val position = holder.layoutPosition
        holder.getView<ImageView>(R.id.ivIcon).loadImageCenterCrop(item.path, R.drawable.pecom_ic_default)
        holder.setText(R.id.tvMediaNum, (position + 1).toString())
        val ivType = holder.getView<ImageView>(R.id.ivItemType)
        val tv = holder.getView<TextView>(R.id.tvDuration)
        // Only a video with a positive duration shows its duration; text and image rows hide it.
        // Other types leave the icon and label as the holder last had them.
        when (item.type) {
            com.lannovo.album.api.bean.MediaType.TYPE_WORD -> {
                ivType.loadImage(R.drawable.album_ic_text)
                tv.visibility = View.GONE
            }
            com.lannovo.album.api.bean.MediaType.TYPE_IMAGE -> {
                ivType.loadImage(R.drawable.album_ic_image)
                tv.visibility = View.GONE
            }
            com.lannovo.album.api.bean.MediaType.TYPE_VIDEO -> {
                ivType.loadImage(R.drawable.album_ic_video)
                if (item.duration > 0) {
                    tv.visibility = View.VISIBLE
                } else {
                    tv.visibility = View.GONE
                }
                tv.text = DateTimeUtils.millisecond2String(item.duration)
            }
            else -> {
            }
        }
    }

    /**
     * drag true shows the mask and hides the delete button; false does the reverse.
     */
    fun setDrag(holder: BaseViewHolder, drag: Boolean) {
        holder.setVisible(R.id.mask, drag)
        holder.setVisible(R.id.ivDelete, !drag)
    }
}
