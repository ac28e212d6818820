/*
 * Binds one cell of the device media grid: the file at the item's path as cover, a duration for
 * videos only, and the item's 1-based place in the shared selection list.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.api.bean.MediaType
import com.lannovo.album.uisdk.bean.AlbumItem
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.utils.DateTimeUtils

/**
 * The media grid; a picked item shows its number in [selected].
 */
class MediaAdapter(private val selected: List<MediaInfo>) :
    BaseQuickAdapter<AlbumItem, BaseViewHolder>(R.layout.album_item_media) {

    override fun convert(holder: BaseViewHolder, item: AlbumItem) {
        holder.getView<ImageView>(R.id.ivCover).loadImageCenterCrop(item.path, R.drawable.pecom_ic_default)
        holder.setGone(R.id.tvDuration, item.type != MediaType.TYPE_VIDEO)
        // The text is set for images too, but the line above keeps it hidden.
        holder.setText(R.id.tvDuration, DateTimeUtils.millisecond2String(item.duration))
        // Matches by path; -1 hides the number, while the item picked second (index 1) shows 2.
        val index = selected.indexOfFirst { it.path == item.path }
        holder.setGone(R.id.tvNum, index < 0)
        holder.setText(R.id.tvNum, (index + 1).toString())
        holder.setGone(R.id.ivDown, true)
    }
}
