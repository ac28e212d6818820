/*
 * Shows the voice effects for the current music clip as a list and writes the chosen filter into
 * that clip's music info. init builds the adapter from the activity-scoped MusicViewModel, then
 * checks the clip's existing filter and scrolls to it. A tap pauses playback, moves the check mark
 * and sets the clip's filter from the item's typeId. It then asks the flow view model to refresh
 * the music draft.
 */
package com.dalrivio.veflow.ui.fragment.music

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.alvaza.models.MusicFilterType
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.adapter.VoiceChangerAdapter
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.MusicViewModel

/**

 * *  desc    : 音乐变声Fragment
 * *
 */
class VoiceChangerFragment : BaseFlowFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): VoiceChangerFragment {
            return VoiceChangerFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment and VolumeFragment read and edit the same
     * currentMusic.
     */
    private val mMusicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    private lateinit var mAdapter: VoiceChangerAdapter

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_voice_changer
    }

    override fun init() {
        // Must run first, because mAdapter is lateinit and is read in the lines below.
        initEffect()
        // With no current music the list is still shown, but nothing is pre-checked or scrolled
        // to.
        mMusicViewModel.currentMusic.value?.apply {
            // Falls back to the normal filter's ordinal when the clip has no music info or no
            // filter set.
            val ordinal = mMusicInfo?.musicFilter?.ordinal ?: MusicFilterType.MUSIC_FILTER_NORMAL.ordinal
            mAdapter.setLastChecked(ordinal)
            requireView().findViewById<RecyclerView>(R.id.rvData).scrollToPosition(mAdapter.lastChecked)
        }
    }

    private fun initEffect() {
        mAdapter = VoiceChangerAdapter(mMusicViewModel.getMusicEffect())

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Playback is paused before the filter changes.
                mListener?.onVideoPause()
                mAdapter.setLastChecked(mAdapter.getItem(position).typeId)
                // The filter and the draft refresh are skipped entirely when there is no current
                // music; the check mark still moves.
                mMusicViewModel.currentMusic.value?.apply {
                    mMusicInfo?.apply {
                        musicFilter = MusicFilterType.valueOf(mAdapter.getItem(position).typeId)
                    }
                    mFlowViewModel.onRefresh(ProjectDraftMusic)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvData).init(mAdapter, requireContext(), 0)

    }
}
