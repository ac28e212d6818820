/*
 * Lists fonts with their download state and one highlighted selection. convert picks the cover,
 * the download-state views and the background from each TtfInfo and the selected index mLastCheck.
 * setLastCheck moves that index and redraws the old and new rows. The refreshItem overloads find a
 * font by id or by download key and redraw just that row.
 */
package com.lannovo.album.uisdk.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.album.R
import com.lannovo.album.uisdk.bean.TtfInfo
import com.lannovo.helper.loadImage
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.common.widget.loading.LoadingView

class TtfAdapter(val list: MutableList<TtfInfo>) : BaseQuickAdapter<TtfInfo,
        BaseViewHolder>(R.layout.album_item_ttf, list) {

    /**
     * Index of the highlighted font; starting at 0 highlights the first row before any selection
     * is made.
     */
    private var mLastCheck = 0

    override fun convert(holder: BaseViewHolder, item: TtfInfo) {
        val ivAgain = holder.getView<ImageView>(R.id.ivFailAgain)
        val ivAdd = holder.getView<ImageView>(R.id.ivDown)
        val loadingView = holder.getView<LoadingView>(R.id.loading)
        val position = holder.layoutPosition
        // An empty cover string falls back to the bundled default font image.
        if (item.networkData.cover == "") {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(R.drawable.album_ic_default_ttf, R.drawable.pecom_ic_default)
        } else {
            holder.getView<ImageView>(R.id.ivIcon).loadImage(item.networkData.cover, R.drawable.pecom_ic_default)
        }
        ivAgain.loadImage(R.drawable.album_ic_fail_again_big)
        // Downloading shows only the loading view. Failure shows the download and retry icons,
        // success hides all three, and no download shows just the download icon.
        when (item.downStatue) {
            DownloadStatue.DOWN_ING -> {
                loadingView.setRound(0)
                loadingView.visibility = View.VISIBLE
                ivAdd.visibility = View.GONE
                ivAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_FAIL -> {
                loadingView.visibility = View.GONE
                ivAdd.visibility = View.VISIBLE
                ivAgain.visibility = View.VISIBLE
            }
            DownloadStatue.DOWN_SUCCESS -> {
                loadingView.visibility = View.GONE
                ivAdd.visibility = View.GONE
                ivAgain.visibility = View.GONE
            }
            DownloadStatue.DOWN_NONE -> {
                loadingView.visibility = View.GONE
                ivAdd.visibility = View.VISIBLE
                ivAgain.visibility = View.GONE
            }
            else -> {
            }
        }
        holder.setBackgroundColor(R.id.rlItem, if (position == mLastCheck) ContextCompat
            .getColor(context, R.color.album_item_bg_n) else ContextCompat.getColor(context, R.color.album_item_bg))
    }

    /**
     * Passing the current position again does nothing, so no redraw happens.
     */
    fun setLastCheck(position: Int) {
        if (position != mLastCheck) {
            val last = mLastCheck
            mLastCheck = position
            refreshItem(last, position)
        }
    }

    /**
     * Returns null when the index is outside the list, for example -1 or a position past the end
     * after the list shrank.
     */
    val current: TtfInfo?
        get() = if (mLastCheck < 0 || mLastCheck >= list.size) null else list[mLastCheck]

    /**
     * Finds the first row whose networkData.id matches and redraws it; index stays -1 when none
     * matches.
     */
    fun refreshItem(info: TtfInfo) {
        var index = -1
        for (i in 0 until data.size) {
            if (data[i].networkData.id == info.networkData.id) {
                index = i
                break
            }
        }
        refreshItem(index)
    }

    /**
     * The key is rebuilt from each font's id and file with CommonUtils.getKey, so the caller must
     * pass a key built the same way. The first match wins.
     */
    fun refreshItem(key: String) {
        var index = -1
        for (i in data.indices) {
            val ttf = data[i]
            val key2 = CommonUtils.getKey(ttf.networkData.id, ttf.networkData.file)
            if (key2 == key) {
                index = i
                break
            }
        }
        refreshItem(index)
    }


}
