/*
 * Lists recorded clips as thumbnails. Each string is loaded as a center-cropped cover with a
 * default placeholder, and each row is labelled with its 1-based position.
 */
package com.dalrivio.camera.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.camera.R

class RecorderVideoAdapter(list: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.camera_item_video, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        val image = item

        ivCover.loadImageCenterCrop(image, R.drawable.pecom_ic_default)
        // The label counts from one, so the row at position 0 shows "1".
        holder.setText(R.id.tvMediaNum, (holder.layoutPosition + 1).toString())
    }
}
