/*
 * Binds music rows with cover, name, duration, download state and collect state. Only the row at
 * lastChecked shows play/pause and a seek bar, and only once its download has succeeded. Playback
 * progress is kept as a 0–1 fraction in the adapter. freshPlay pushes it in, and dragging the seek
 * bar writes it back, pausing and seeking MusicPlayManager. The delete flag swaps the collect icon
 * for a delete icon and a browse count.
 */
package com.dalrivio.music.ui.adapter

import android.widget.ImageView
import android.widget.SeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lannovo.helper.loadGif
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.refreshItem
import com.dalrivio.music.R
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.utils.MusicUtils
import com.dalrivio.music.widget.ExtSeekBar

/**
 * Corner radius passed to loadImageCenterCrop for the cover.
 */
private const val ROUND: Int = 20

class MusicDataAdapter(
    list: MutableList<MusicInfo>,
    private val delete: Boolean = false
) : BaseQuickAdapter<MusicInfo, BaseViewHolder>(R.layout.music_item_music, list) {

    /**
     * The selected row's position, or -1 for none. Assigning a different value refreshes both the
     * old and the new row. Assigning the same value refreshes nothing.
     */
    var lastChecked: Int = -1
        set(checked) {
            val last = field
            if (last != checked) {
                field = checked
                refreshItem(this, last, checked)
            }
        }

    override fun convert(holder: BaseViewHolder, item: MusicInfo) {
        val position = holder.layoutPosition
        val data = item.networkData

        holder.getView<ImageView>(R.id.ivIcon)
            .loadImageCenterCrop(data.cover, R.drawable.music_ic_placeholder, ROUND)
        holder.setText(R.id.tvName, data.name)
        holder.setText(R.id.tvAuthor, data.id)
        holder.setText(R.id.tvTime, MusicUtils.stringForTime(data.duration.toLong()))

        val ivDown = holder.getView<ImageView>(R.id.ivDown)
        // The none, downloading and failed states show ivDown with a different image and hide
        // btnUse. Success hides ivDown and shows btnUse.
        when (item.downStatue) {
            DownloadStatue.DOWN_NONE -> {
                ivDown.setImageResource(R.drawable.music_ic_download)
                holder.setVisible(R.id.ivDown, true)
                holder.setVisible(R.id.btnUse, false)
            }
            DownloadStatue.DOWN_ING -> {
                ivDown.loadGif(R.drawable.music_ic_loading)
                holder.setVisible(R.id.ivDown, true)
                holder.setVisible(R.id.btnUse, false)
            }
            DownloadStatue.DOWN_FAIL -> {
                ivDown.setImageResource(R.drawable.music_ic_fail)
                holder.setVisible(R.id.ivDown, true)
                holder.setVisible(R.id.btnUse, false)
            }
            DownloadStatue.DOWN_SUCCESS -> {
                holder.setVisible(R.id.ivDown, false)
                holder.setVisible(R.id.btnUse, true)
            }
        }

        val ivCollage = holder.getView<ImageView>(R.id.ivCollage)
        ivCollage.setImageResource(
            if (item.collect) {
                R.drawable.music_ic_collect
            } else {
                R.drawable.music_ic_collect_un
            }
        )

        val progressBar = holder.getView<ExtSeekBar>(R.id.progress)

        if (lastChecked == position) {
            val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
            ivPlay.setImageResource(
                if (MusicPlayManager.isPlaying()) {
                    R.drawable.music_ic_pause
                } else {
                    R.drawable.music_ic_play
                }
            )
            // While the file is not downloaded, even the selected row hides its play button and
            // progress.
            val down = item.downStatue != DownloadStatue.DOWN_SUCCESS
            holder.setGone(R.id.ivPlay, down)
            holder.setGone(R.id.llProgress, down)

            if (!down) {
                // The stored fraction is scaled by 100, so 0.42 sets progress 42.
                progressBar.progress = (progress * 100).toInt()
                progressBar.setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        MusicPlayManager.pause()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        if (seekBar != null) {
                            // Converts back to a fraction, so progress 30 of max 100 stores 0.3
                            // and seeks there.
                            progress = (seekBar.progress * 1f) / seekBar.max
                            MusicPlayManager.seekTo(progress)
                        }
                    }
                })
            }
        } else {
            // The listener is cleared so a recycled holder from the selected row cannot seek for
            // an unselected row.
            progressBar.setOnSeekBarChangeListener(null)
            holder.setGone(R.id.ivPlay, true)
            holder.setGone(R.id.llProgress, true)
        }

        // In delete mode the collect icon is gone and the delete icon and count show. The count
        // text is set in both modes.
        holder.setGone(R.id.ivCollage, delete)
        holder.setVisible(R.id.ivDelete, delete)
        holder.setVisible(R.id.tvNum, delete)
        holder.setText(R.id.tvNum, item.browsed.toString())
    }

    /**
     * The last playback fraction, shared by the selected row's seek bar.
     */
    private var progress = 0f

    /**
     * A negative argument, the default, keeps the stored progress and only rebinds, for example to
     * update the play/pause icon. freshPlay(0.5f) stores 0.5 first. Nothing is rebound while
     * lastChecked is -1.
     */
    fun freshPlay(p: Float = -1f) {
        if (p >= 0) {
            progress = p
        }
        if (lastChecked >= 0) {
            notifyItemChanged(lastChecked)
        }
    }
}
