/*
 * Shows downloadable filters as a list of cards and tracks which one is selected. convert draws
 * each card's cover and rounded frame, marks the frame selected when its position matches the
 * stored selection, and shows or hides the loading, download and retry views by the item's
 * download state. Setting lastCheck redraws the old and new rows, while the two refreshItem
 * lookups find a row by filter id or by download key. getCurrent returns the selected filter, or
 * null when nothing is selected.
 */
package com.dalrivio.camera.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadImage
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.camera.R
import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.widget.OutsideFrameView
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView

/**
 * The same list is handed to the base adapter and kept here, so getCurrent reads the items the
 * adapter displays.
 */
class FilterAdapter(private val list: MutableList<FilterInfo>) :
    BaseQuickAdapter<FilterInfo, BaseViewHolder>(R.layout.camera_item_filter, list) {

    /**
     * Index of the selected filter; -1 means none, so no frame is selected and getCurrent returns
     * null.
     */
    private var mLastCheck = -1

    override fun convert(holder: BaseViewHolder, item: FilterInfo) {
        val ivIcon = holder.getView<ImageView>(R.id.ivIcon)
        val ivFailAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        val loading = holder.getView<LoadingView>(R.id.loading)
        val frame = holder.getView<OutsideFrameView>(R.id.frame)
        // layoutPosition is the row's current position in the list, so selection is compared by
        // position, not by filter id.
        val position = holder.layoutPosition

        ivIcon.loadImageCenterCrop(item.networkData.cover, R.drawable.pecom_ic_default, ROUND)
        ivFailAgain.loadImage(R.drawable.camera_ic_fail_again_big, round = ROUND)
        frame.setBorder(2, ROUND)
        // Only the row whose position equals mLastCheck shows the selected frame; with -1 no row
        // matches.
        frame.isSelected = position == mLastCheck

        // Each state sets all three overlay views, because recycled rows keep whatever visibility
        // the previous item left.
        when (item.downStatue) {
            DownloadStatue.DOWN_ING -> {
                loading.setRound(ROUND)
                loading.visibility = View.VISIBLE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            // A failed download shows both the download icon and the retry image, while a filter
            // never downloaded (DOWN_NONE) shows only the download icon.
            DownloadStatue.DOWN_FAIL -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.VISIBLE
            }
            DownloadStatue.DOWN_SUCCESS -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.GONE
                ivFailAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_NONE -> {
                loading.visibility = View.GONE
                ivDown.visibility = View.VISIBLE
                ivFailAgain.visibility = View.GONE
            }
        }
    }

    /**
     * Changing the selection from 2 to 5 stores 5 and passes 2 and 5 to the shared helper so both
     * rows can be redrawn; setting the current value again does nothing.
     */
    var lastCheck: Int
        get() = mLastCheck
        set(value) {
            if (value != mLastCheck) {
                val temp = mLastCheck
                mLastCheck = value
                refreshItem(this, temp, value)
            }
        }

    /**
     * Finds the row by matching networkData.id; if no row matches, indexOfFirst gives -1 and that
     * is passed on.
     */
    fun refreshItem(info: FilterInfo) {
        val position = data.indexOfFirst { it.networkData.id == info.networkData.id }
        refreshItem(this, position)
    }


    /**
     * Rebuilds each row's key from its id and file with CommonUtils.getKey and refreshes the first
     * row equal to the given key.
     */
    fun refreshItem(key: String) {
        val position = data.indexOfFirst {
            CommonUtils.getKey(it.networkData.id, it.networkData.file) == key
        }
        refreshItem(this, position)
    }


    fun getCurrent(): FilterInfo? {
        if (mLastCheck >= 0 && mLastCheck < list.size) {
            return list[mLastCheck]
        }
        return null
    }
}

/**
 * Corner radius used for the cover, retry image, frame border and loading view, so they all share
 * one rounding.
 */
private const val ROUND = 20
