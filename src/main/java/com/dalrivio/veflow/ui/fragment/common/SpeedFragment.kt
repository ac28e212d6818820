/*
 * Shows a ruler-style seek bar for choosing a playback speed. The listener gives the starting
 * value and hears only the final value of each seek. The listener must be set before init for both
 * to work.
 */
package com.dalrivio.veflow.ui.fragment.common

import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.menu.OnSpeedListener
import com.dalrivio.veflow.widget.SeekBarRulerView
import kotlin.jvm.JvmStatic

class SpeedFragment : BaseFragment() {
    private var mListener: OnSpeedListener? = null
    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music_speed
    }

    override fun init() {
        initView()
    }

    private fun initView() {
        requireView().findViewById<SeekBarRulerView>(R.id.speed)
            .setOnSeekListener(object : SeekBarRulerView.OnSeekListener{
                override fun onSeekStart(value: Float) {
                }

                override fun onSeek(value: Float) {
                }

                // Reports only when a seek ends, so intermediate positions during a drag are not
                // forwarded.
                override fun onSeekEnd(value: Float) {
                    mListener?.onChange(value)
                }
            })
        // Setting the value is posted to the view's queue so it runs after the view is laid out.
        // Without a listener it defaults to 1f.
        requireView().findViewById<SeekBarRulerView>(R.id.speed)
            .post { requireView().findViewById<SeekBarRulerView>(R.id.speed).value = mListener?.initValue?:1f }
    }

    fun setListener(l:OnSpeedListener){
        mListener = l
    }

    companion object {
        @JvmStatic
        fun newInstance(): SpeedFragment {
            return SpeedFragment()
        }
    }
}
