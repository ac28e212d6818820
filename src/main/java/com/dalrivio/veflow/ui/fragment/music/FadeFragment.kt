/*
 * Edits the current music's fade-in and fade-out times with two SeekBarExtView sliders scaled to
 * the short video's duration. A user drag converts slider progress into a time and writes it
 * through setFadeInOut, passing the other stored time unchanged. Touching a slider pauses
 * playback, and releasing it calls onRefresh(ProjectDraftMusic) so the project picks up the new
 * fade. When init runs, the stored times are mapped back into slider positions by the reverse
 * formula.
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
 * 淡入淡出
 */
class FadeFragment : BaseFlowFragment() {

    companion object {


        @JvmStatic
        fun newInstance(): FadeFragment {
            return FadeFragment()
        }
    }

    /**
     * Holds 10 only until init replaces it with the video duration.
     */
    private var mMaxDuration = 10F
    private val mMusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            MusicViewModel::class.java
        )
    }

    override fun init() {
        mMaxDuration = mFlowViewModel.shortVideo.duration
        requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).run {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Kept on the listener object so the value read at touch start is still there at
                // release.
                var play: Boolean = false//拖动前是否在播放
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    if (fromUser) {
                        // Progress is scaled by the slider max to the duration, e.g. progress 30
                        // of max 100 with a duration of 10 gives 3.0.
                        val data =
                            progress * 1f / requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).max * mMaxDuration
                        mMusicViewModel.currentMusic.value?.run {
                            // The current fade-out time, or 0 when absent, is passed back so only
                            // fade-in changes.
                            mMusicInfo?.setFadeInOut(data, (mMusicInfo?.fadeOutTime ?: 0f))
                        }
                    }


                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    play = mListener?.getEditorView()?.isPlaying ?: false
                    mListener?.onVideoPause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // The project is refreshed once on release, not on every progress step.
                    mFlowViewModel.onRefresh(ProjectDraftMusic)
                    // Playback resumes only if it was playing when the drag began.
                    if (play)
                        mListener?.onVideoStart()

                }
            })

        }
        requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val data =
                        progress * 1f / requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).max * mMaxDuration
                    mMusicViewModel.currentMusic.value?.run {
                        mMusicInfo?.setFadeInOut((mMusicInfo?.fadeInTime ?: 0f), data)
                    }
                }

            }

            // This slider pauses playback but does not resume it on release.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mListener?.onVideoPause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mFlowViewModel.onRefresh(ProjectDraftMusic)

            }
        })
        // Reverse of the drag mapping, truncated by toInt, e.g. fadeInTime 2.5 with duration 10
        // and max 100 gives 25; with no current music the sliders keep their layout positions.
        mMusicViewModel.currentMusic.value?.run {
            requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).progress =
                ((mMusicInfo?.fadeInTime ?: 0f) / mMaxDuration *
                        requireView().findViewById<SeekBarExtView>(R.id.seekBarIn).max).toInt()
            requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).progress =
                ((mMusicInfo?.fadeOutTime ?: 0f) / mMaxDuration *
                        requireView().findViewById<SeekBarExtView>(R.id.seekBarOut).max).toInt()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_fade
    }
}
