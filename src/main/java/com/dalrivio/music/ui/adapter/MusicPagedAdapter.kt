/*
 * Feeds paged MusicInfo items into music rows and diffs pages by networkData.id and by equality.
 * Each bind fills the text and cover, and picks the download icon or the use button from
 * downStatue. Only the row at lastChecked gets the play button and seek bar, and only when its
 * download has succeeded. Callers move the selection with setLastChecked and push playback
 * progress with freshPlay; both trigger rebinds of the affected rows. Taps go out through
 * OnMusicListener, and seek gestures go to MusicPlayManager.
 */
package com.dalrivio.music.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lannovo.helper.loadGif
import com.lannovo.helper.loadImageCenterCrop
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.music.R
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.utils.MusicUtils
import com.dalrivio.music.widget.ExtSeekBar

/**
 * Corner radius for every cover loaded in this file.
 */
private const val ROUND = 20

class MusicPagedAdapter : PagingDataAdapter<MusicInfo, MusicPagedAdapter.MusicHolder>(
    object : DiffUtil.ItemCallback<MusicInfo>() {
        /**
         * A matching id means the same row, so an updated item is rebound in place rather than
         * removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: MusicInfo, newItem: MusicInfo): Boolean {
            return oldItem.networkData.id == newItem.networkData.id
        }

        /**
         * The row is rebound whenever equals reports any difference between the two versions.
         */
        override fun areContentsTheSame(oldItem: MusicInfo, newItem: MusicInfo): Boolean {
            return oldItem == newItem
        }

    }) {


    // Adapter position of the selected, playing row; -1 means none.
    private var lastChecked = -1

    //进度记录
    private var progress = 0f

    // Stays null until setListener is called, and until then every tap is ignored through the safe
    // calls.
    private var mListener: OnMusicListener? = null

    override fun onBindViewHolder(holder: MusicHolder, position: Int) {
        // getItem returns null for a position the paging source has not loaded yet; such rows skip
        // this block and end up INVISIBLE.
        val item = getItem(position)
        item?.let { it ->
            val networkData = it.networkData
            loadImageCenterCrop(
                holder.ivIcon, networkData.cover,
                R.drawable.music_ic_placeholder,
                ROUND
            )
            holder.tvName.text = networkData.name
            holder.tvAuthor.text = networkData.id
            val time = MusicUtils.stringForTime(networkData.duration.toLong())
            holder.tvTime.text = time

            // Rows are recycled, so each branch must reset every view it touches; every branch
            // sets ivDown visibility.
            when (it.downStatue) {
                DownloadStatue.DOWN_FAIL -> {
                    //下载失败
                    holder.ivDown.setImageResource(R.drawable.music_ic_fail)
                    holder.ivDown.visibility = View.VISIBLE
                    holder.btnUse.visibility = View.GONE
                }

                DownloadStatue.DOWN_SUCCESS -> {
                    //下载成功
                    holder.ivDown.visibility = View.GONE
                    holder.btnUse.visibility = View.VISIBLE

                }

                DownloadStatue.DOWN_ING -> {
                    //下载中
                    loadGif(holder.ivDown, R.drawable.music_ic_loading)
                    holder.ivDown.visibility = View.VISIBLE
                    holder.btnUse.visibility = View.GONE
                }

                DownloadStatue.DOWN_NONE -> {
                    holder.ivDown.setImageResource(R.drawable.music_ic_download)
                    holder.ivDown.visibility = View.VISIBLE
                    holder.btnUse.visibility = View.GONE
                }
            }
            holder.ivCollage.setImageResource(
                if (it.collect) R.drawable.music_ic_collect else R.drawable.music_ic_collect_un
            )

            val seekProgress = holder.seekProgress
            // The play/pause icon reflects MusicPlayManager only at bind time, so it stays as it
            // is until the row is rebound, for example through freshPlay.
            if (lastChecked == position) {
                //正在播放状态
                holder.ivPlay.setImageResource(
                    if (MusicPlayManager.isPlaying()) R.drawable.music_ic_pause else R.drawable.music_ic_play
                )

                // isCompleted is 0 only for DOWN_SUCCESS. A failed, running or absent download
                // hides the play button and progress bar even on the selected row.
                val isCompleted = if (it.downStatue == DownloadStatue.DOWN_SUCCESS) 0 else 1
                //可点击状态
                holder.ivPlay.visibility = if (isCompleted == 0) View.VISIBLE else View.GONE
                holder.llProgress.visibility = if (isCompleted == 0) View.VISIBLE else View.GONE

                //刷新播放进度
                if (isCompleted == 0) {
                    // progress is a fraction scaled by 100 and truncated. For example, 0.375 sets
                    // the bar to 37.
                    seekProgress.progress = (progress * 100).toInt()
                    // The listener is reattached on every bind of the selected row. Unselected
                    // rows clear it, so a recycled holder cannot seek for the wrong track.
                    seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {

                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            MusicPlayManager.pause()
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            seekBar?.let {
                                // Converts the thumb position to a fraction of max, so 50 of 100
                                // gives 0.5. That value is stored so later binds restore the
                                // thumb, then playback seeks there.
                                progress = seekBar.getProgress() * 1.0f / seekBar.getMax();
                                MusicPlayManager.seekTo(progress);
                            }
                        }
                    })
                }
            } else {
                //未播放
                seekProgress.setOnSeekBarChangeListener(null)
                holder.ivPlay.visibility = View.GONE
                holder.llProgress.visibility = View.GONE
            }

            // A recycled holder may have been hidden by the null-item path, so visibility is
            // restored here.
            holder.itemView.visibility = View.VISIBLE
            // Each listener captures this bind's item and position; the next bind replaces them.
            holder.ivPlay.setOnClickListener { _ ->
                mListener?.onPlayMusic(it)
            }

            holder.ivCollage.setOnClickListener { _ ->
                mListener?.onCollage(position, it)
            }

            holder.ivDown.setOnClickListener { _ ->
                mListener?.onDownload(it)
            }

            holder.btnUse.setOnClickListener { _ ->
                mListener?.onUseMusic(it)
            }

            holder.itemView.setOnClickListener {
                mListener?.onClickItem(position)
            }

            return
        }
        // This is a placeholder row: INVISIBLE keeps its space in the layout but shows nothing.
        holder.itemView.visibility = View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicHolder {
        return MusicHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.music_item_music, parent, false)
        )
    }

    // Rebinds the old row, to drop its controls, and the new one. For example, moving 2 → 5
    // notifies rows 2 and 5, while -1 → 3 notifies only row 3. Setting the same value does
    // nothing.
    fun setLastChecked(checked: Int) {
        if (lastChecked != checked) {
            val p = lastChecked
            lastChecked = checked
            refreshItem(p, checked)
        }
    }

    fun getLastChecked() = lastChecked

    fun getItemData(position: Int) = getItem(position)

    // With the default or a negative value, progress is kept and only the selected row is rebound,
    // which refreshes the play icon. A value ≥0 replaces progress even when no row is selected.
    fun freshPlay(p: Float = -1f) {
        if (p >= 0) progress = p
        if (lastChecked >= 0) {
            notifyItemChanged(lastChecked)
        }
    }

    /**
     * 更新播放状态
     *
     */
    private fun refreshItem(vararg position: Int) {
        // Skips -1, so a missing previous or new selection is not notified.
        for (i in position) {
            if (i > -1) notifyItemChanged(i)
        }
    }


    // Looks up each child view once per holder, so binds never search the hierarchy.
    inner class MusicHolder(view: View) : RecyclerView.ViewHolder(view) {

        val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val ivDown: ImageView = view.findViewById(R.id.ivDown)
        val ivCollage: ImageView = view.findViewById(R.id.ivCollage)
        val ivPlay: ImageView = view.findViewById(R.id.ivPlay)

        //进度
        val llProgress: LinearLayout = view.findViewById(R.id.llProgress)
        val seekProgress: ExtSeekBar = view.findViewById(R.id.progress)

        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAuthor: TextView = view.findViewById(R.id.tvAuthor)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val btnUse: TextView = view.findViewById(R.id.btnUse)
    }

    fun setListener(listener: OnMusicListener) {
        mListener = listener
    }

    // Implemented by the host. onClickItem and onCollage also receive the position captured at
    // bind time.
    interface OnMusicListener {
        fun onClickItem(position: Int)

        fun onPlayMusic(info: MusicInfo)

        fun onCollage(position: Int, info: MusicInfo)

        fun onDownload(info: MusicInfo)

        fun onUseMusic(info: MusicInfo)
    }

}
