/*
 * Binds each MusicInfo to one local-music row. It shows the name, ufid and file from its
 * networkData, plus a cover loaded at a fixed size with rounded corners and a placeholder.
 */
package com.dalrivio.music.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.music.R
import com.dalrivio.music.bean.MusicInfo

class MusicLocalAdapter(list: MutableList<MusicInfo>) :
    BaseQuickAdapter<MusicInfo, BaseViewHolder>(R.layout.music_item_music_local, list) {

    /**
     * These dp values are converted to pixels once per adapter, so every bind reuses the same
     * sizes.
     */
    private val round = CommonUtils.dip2px(4f)
    private val width = CommonUtils.dip2px(48f)
    private val height = CommonUtils.dip2px(54f)
    override fun convert(holder: BaseViewHolder, item: MusicInfo) {
        val networkData = item.networkData
        holder.setText(R.id.tvName, networkData.name)
        holder.setText(R.id.tvAuthor, networkData.ufid)
        holder.setText(R.id.tvFile, networkData.file)
        loadImage(
            holder.getView<ImageView>(R.id.ivIcon), networkData.cover, width, height,
            R.drawable.music_ic_placeholder, round
        )
    }
}
