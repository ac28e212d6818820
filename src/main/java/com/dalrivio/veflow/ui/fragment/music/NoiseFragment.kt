/*
 * Lets the user pick a musicNsLevel for the current music from five labelled steps in a
 * SeekBarListView. Each selection pauses playback, stores the level, refreshes the project through
 * onRefresh(ProjectDraftMusic) and resumes only if it was playing before.
 */
package com.dalrivio.veflow.ui.fragment.music

import androidx.lifecycle.ViewModelProvider
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.MusicViewModel
import com.dalrivio.veflow.widget.SeekBarListView

/**
 * 音频降噪
 *
 */
class NoiseFragment : BaseFlowFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): NoiseFragment {
            return NoiseFragment()
        }
    }


    private val mMusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            MusicViewModel::class.java
        )
    }

    override fun init() {
        // 0 is used when there is no current music or music info.
        val noiseLevel = mMusicViewModel.currentMusic.value?.mMusicInfo?.musicNsLevel ?: 0

        val data = arrayListOf<String>("1", "2", "3", "4", "5")
        requireView().findViewById<SeekBarListView>(R.id.noiseView).run {
            setData(data, noiseLevel)
            setTextSize(CoreUtils.dpToPixel(16f))
            setSeparation(10)
            setListener { i, _ ->
                val play = mListener?.getEditorView()?.isPlaying ?: false
                mListener?.onVideoPause()
                // If there is no current music the write is skipped, yet the refresh and resume
                // below still run.
                mMusicViewModel.currentMusic.value?.mMusicInfo?.musicNsLevel = i
                mFlowViewModel.onRefresh(ProjectDraftMusic)
                if (play)
                    mListener?.onVideoStart()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_noise
    }
}
