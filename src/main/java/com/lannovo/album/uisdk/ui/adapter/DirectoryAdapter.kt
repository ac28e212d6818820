/*
 * Binds one folder or category row: the cover is loaded center-cropped with the default drawable
 * as placeholder, then the name and the item count are set.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.DirectoryInfo
import com.lannovo.helper.loadImageCenterCrop

/**
 * Folders of the media store, or categories of the materials.
 */
class DirectoryAdapter : BaseQuickAdapter<DirectoryInfo, BaseViewHolder>(R.layout.album_item_directory) {

    override fun convert(holder: BaseViewHolder, item: DirectoryInfo) {
        holder.getView<ImageView>(R.id.ivCover).loadImageCenterCrop(item.cover, R.drawable.pecom_ic_default)
        holder.setText(R.id.tvName, item.name)
        // A count of zero or below leaves the count text empty instead of showing 0.
        holder.setText(R.id.tvCount, if (item.count > 0) item.count.toString() else "")
    }
}
