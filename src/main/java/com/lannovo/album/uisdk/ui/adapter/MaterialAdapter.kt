/*
 * Binds one cell of the materials grid from the server's cover. It numbers the cell by where its
 * local path sits in the shared selection list, and hides the download mark once the download has
 * succeeded.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalrivio.common.download.DownloadStatue
import com.lannovo.album.R
import com.lannovo.album.api.bean.MediaInfo
import com.lannovo.album.uisdk.bean.MaterialInfo
import com.lannovo.helper.loadImageCenterCrop

/**
 * The materials grid: the download mark shows until the material is on the device.
 */
class MaterialAdapter(private val selected: List<MediaInfo>) :
    BaseQuickAdapter<MaterialInfo, BaseViewHolder>(R.layout.album_item_media) {

    override fun convert(holder: BaseViewHolder, item: MaterialInfo) {
        holder.getView<ImageView>(R.id.ivCover).loadImageCenterCrop(item.networkData.cover, R.drawable.pecom_ic_default)
        // Materials never show a duration here.
        holder.setGone(R.id.tvDuration, true)
        // The index is -1 when no picked item has this local path; otherwise index 0 shows 1 and
        // index 2 shows 3.
        val index = selected.indexOfFirst { it.path == item.localPath }
        holder.setGone(R.id.tvNum, index < 0)
        holder.setText(R.id.tvNum, (index + 1).toString())
        holder.setGone(R.id.ivDown, item.downStatue == DownloadStatue.DOWN_SUCCESS)
    }
}
