/*
 * Binds template replacement slots to a list. Each RReplaceMedia slot either still shows the
 * template's own cover or holds a user-picked PEImageObject. convert draws a slot from its
 * mediaObject, lockingType, mediaType and group. update fills or clears slots in the backing data
 * and triggers the redraw itself. getNum counts the filled slots.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.bean.template.LockingType
import com.lannovo.bean.template.RReplaceMedia
import com.lannovo.bean.template.ReplaceType
import com.lannovo.helper.loadImage
import com.alvaza.models.MediaType
import com.alvaza.models.PEImageObject
import com.dalrivio.common.helper.refreshItem

class MediaCheckedTemplateAdapter(list: MutableList<RReplaceMedia>) :
    BaseQuickAdapter<RReplaceMedia, BaseViewHolder>(
        R.layout.album_item_media_checked_template, list
    ) {

    override fun convert(holder: BaseViewHolder, item: RReplaceMedia) {
        // A null mediaObject means the slot is unfilled, so the mask and template cover
        // (item.cover) show and the delete button is hidden. Once the slot is filled, the picked
        // media's path replaces them.
        val obj = item.mediaObject
        if (obj == null) {
            holder.setVisible(R.id.mask, true)
            holder.setVisible(R.id.iv_path, true)
            holder.setVisible(R.id.iv_cover, false)
            holder.setVisible(R.id.iv_delete, false)
            holder.getView<ImageView>(R.id.iv_path).loadImage(item.cover)
        } else {
            holder.setVisible(R.id.mask, false)
            holder.setVisible(R.id.iv_path, false)
            holder.setVisible(R.id.iv_cover, true)
            holder.setVisible(R.id.iv_delete, true)
            holder.getView<ImageView>(R.id.iv_cover).loadImage(obj.mediaPath)
        }
        // Only image and video locks get a type badge. A null lockingType or any other value hides
        // it, which also clears a badge left on a recycled holder.
        item.lockingType?.apply {
            when (this) {
                LockingType.LockingImage -> {
                    holder.setVisible(R.id.iv_type, true)
                    holder.getView<ImageView>(R.id.iv_type).loadImage(R.drawable.edit_item_image)
                }
                LockingType.LockingVideo -> {
                    holder.setVisible(R.id.iv_type, true)
                    holder.getView<ImageView>(R.id.iv_type).loadImage(R.drawable.edit_item_video)
                }
                else -> {
                    holder.setVisible(R.id.iv_type, false)
                }
            }
        } ?: apply {
            holder.setVisible(R.id.iv_type, false)
        }
        // The label is cleared for null or other types, so a recycled row does not keep an old
        // label.
        item.mediaType?.apply {
            when (this) {
                ReplaceType.TypeBG -> {
                    holder.setText(R.id.tv_type, context.getString(R.string.album_edit_menu_bg))
                }
                ReplaceType.TypePip -> {
                    holder.setText(R.id.tv_type, context.getString(R.string.album_edit_menu_pip))
                }
                ReplaceType.TypeWater -> {
                    holder.setText(
                        R.id.tv_type,
                        context.getString(R.string.album_edit_menu_watermark)
                    )
                }
                else -> {
                    holder.setText(R.id.tv_type, null)
                }
            }
        } ?: apply {
            holder.setText(R.id.tv_type, null)
        }
        // Slot numbers are shown 1-based, so the first row reads 1.
        holder.setText(R.id.tv_position, (holder.layoutPosition + 1).toString())
        // The origin view is removed only for slots with a negative group.
        holder.setGone(R.id.origin, item.group < 0)
    }

    /**
     * 返回notify 修改的index
     */
    fun update(obj: PEImageObject?, index: Int = -1): Int {
        // With index >= 0 the call only clears that slot and returns -1. Otherwise obj goes into
        // the first empty slot whose lock is LockingNone or matches obj's media type, plus every
        // later empty slot of the same positive group, and the last slot touched is returned.
        // Example: with empty slots 0 and 3 in group 2 and an image obj, slots 0 and 3 are filled,
        // next becomes 3, the list is redrawn and 3 is returned.
        var next = -1
        if (index >= 0) {
            getItem(index).mediaObject = null
            refreshItem(index)
        } else if (obj != null) {
            val lockingType =
                if (obj.mediaType == MediaType.MEDIA_IMAGE_TYPE) LockingType.LockingImage else LockingType.LockingVideo
            // shared across items: an empty slot with a mismatched locking type also ends the search at the next matching slot
            var isBreak = true
            for (i in data.indices) {
                val item = data[i]
                if (item.mediaObject == null) {
                    if (item.lockingType == LockingType.LockingNone || item.lockingType == lockingType) {
                        // A video is not written into a slot here; only next is recorded. Unless
                        // an earlier mismatched slot cleared isBreak, the loop keeps going and
                        // next ends at the last matching empty slot.
                        if (lockingType != LockingType.LockingVideo) {
                            item.mediaObject = obj
                            isBreak = false
                        }
                        if (item.group > 0) {
                            val size = data.size
                            next = i
                            for (j in i + 1 until size) {
                                val item2 = data[j]
                                if (item2.mediaObject == null && item2.group == item.group) {
                                    if (lockingType != LockingType.LockingVideo) {
                                        item2.mediaObject = obj
                                        isBreak = false
                                    }
                                    next = j
                                }
                            }
                        } else {
                            next = i
                        }
                        // Stopping after the first match keeps one pick from filling several
                        // unrelated slots. The full notify also redraws the group members changed
                        // further down.
                        if (!isBreak) {
                            notifyDataSetChanged()
                            break
                        }
                    } else {
                        isBreak = false
                    }
                }
            }
        }
        return next
    }

    /**
     * Counts filled slots, not the total number of slots.
     */
    fun getNum() = data.count {
        it.mediaObject != null
    }
}
