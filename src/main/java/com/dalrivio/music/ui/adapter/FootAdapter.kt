/*
 * Shows one footer row under a paged list for the loading, error and end-of-list states, with the
 * status text animated as a jumping wave. Tapping the row in the error state calls the retry
 * lambda.
 */
package com.dalrivio.music.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lannovo.widget.text.JumpingBeans
import com.dalrivio.music.R

/**
 * 网络列表底部加载状态
 */
class FootAdapter(val context: Context, private val retry: (() -> Unit)) :
    LoadStateAdapter<FootAdapter.ViewHolder>() {

    /**
     * A NotLoading state before the end of pagination shows no row. So the NotLoading branch in
     * onBindViewHolder only runs at the end of the list.
     */
    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        return loadState is LoadState.Loading || loadState is LoadState.Error ||
                (loadState is LoadState.NotLoading && loadState.endOfPaginationReached)
    }

    override fun onBindViewHolder(holder: ViewHolder, loadState: LoadState) {
        if (loadState is LoadState.NotLoading) {
            holder.tvMsg.text = context.getString(R.string.music_loading_end)
            // The empty listener replaces the retry listener left from an earlier error bind,
            // because the holder is reused.
            holder.tvMsg.setOnClickListener {  }
        } else if (loadState is LoadState.Loading) {
            holder.tvMsg.text = context.getString(R.string.music_loading)
            holder.tvMsg.setOnClickListener {  }
        } else if (loadState is LoadState.Error) {
            holder.tvMsg.text = context.getString(R.string.music_loading_retry)
            holder.tvMsg.setOnClickListener { retry() }
        }
        msgJumping(holder.tvMsg)
    }

    /**
     * There is one animation for the whole adapter. The previous one is stopped before a new one
     * is built, so only the last bound text jumps.
     */
    private var mJumpingBeans: JumpingBeans? = null
    /**
     * 底部消息显示
     */
    private fun msgJumping(textView: TextView) {
        val str = textView.text
        // With empty text the previous animation is left running and nothing new starts.
        if (TextUtils.isEmpty(str)) {
            return
        }
        mJumpingBeans?.stopJumping()

        // The whole text, from 0 to its length, jumps as a wave on a 2000 ms loop with a 0.25 duty
        // cycle.
        mJumpingBeans = JumpingBeans.with(textView)
                .makeTextJump(0, str.length)
                .setIsWave(true)
                .setAnimatedDutyCycle(0.25f)
                .setLoopDuration(2000) //build and start
                .build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.music_item_foot, parent, false)
        )

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMsg: TextView = view.findViewById<TextView>(R.id.tvMsg)
    }
}
