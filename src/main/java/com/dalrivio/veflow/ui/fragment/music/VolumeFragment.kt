/*
 * Lets the user set the mix volume of the current music clip with a seek bar. init seeds the bar
 * from the clip's mixFactor and then listens for drags. Each user-driven step is written straight
 * into mixFactor. Playback pauses when a drag starts, the music draft is refreshed once when it
 * ends, and playback resumes only if it was playing before.
 */
package com.dalrivio.veflow.ui.fragment.music

import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.MusicViewModel
import com.dalrivio.veflow.widget.SeekBarExtView

/**

 * *  desc    : 音乐调节Fragment
 * *
 */
class VolumeFragment : BaseFlowFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): VolumeFragment {
            return VolumeFragment()
        }
    }

    private val mMusicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    override fun init() {

        mMusicViewModel.currentMusic.value?.apply {
            // Uses 100 when the clip has no info or no mix factor; with no current music the bar
            // keeps its layout value.
            requireView().findViewById<SeekBarExtView>(R.id.seekBar).setProgress(mMusicInfo?.mixFactor ?: 100)
        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Records whether the editor was playing at touch start, so that onStopTrackingTouch
            // resumes only in that case.
            var play = false
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic changes, such as the seeding above, are not written back into
                // mixFactor.
                if (fromUser) {
                    mMusicViewModel.currentMusic.value?.apply {
                        mMusicInfo?.apply {
                            mixFactor = progress
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                play = mListener?.getEditorView()?.isPlaying ?: false
                mListener?.onVideoPause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The refresh runs once per drag rather than on every progress step.
                mFlowViewModel.onRefresh(ProjectDraftMusic)
                if (play) {
                    mListener?.onVideoStart()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_volume
    }
}
