/*
 * Shows a seek bar that sets a transparency value as a fraction from 0 to 1. The listener supplies
 * the starting value and receives each change the user makes. Call setListener before init runs,
 * or the bar starts at full and changes go nowhere.
 */
package com.dalrivio.veflow.ui.fragment.common

import android.widget.SeekBar
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.menu.OnAlphaListener
import com.dalrivio.veflow.widget.SeekBarExtView
import kotlin.jvm.JvmStatic

class AlphaFragment : BaseFragment() {
    private var mListener: OnAlphaListener? = null
    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_alpha
    }

    override fun init() {
        requireView().findViewById<SeekBarExtView>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                     // Only user drags are reported, so setting the starting progress in init does
                     // not echo back to the listener.
                     if(fromUser){
                         // Maps progress to a fraction of the bar's maximum, for example 50 of 100
                         // gives 0.5.
                         mListener?.onChange(progress * 1.0f / seekBar.max)
                     }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        // Without a listener the bar starts at its maximum (1f). An initValue of 0.3 on a bar
        // whose maximum is 100 gives progress 30, with the fraction truncated by toInt.
        requireView().findViewById<SeekBarExtView>(R.id.seekBar).progress =
            ((mListener?.initValue
                ?: 1f) * requireView().findViewById<SeekBarExtView>(R.id.seekBar).max).toInt()
    }

    fun setListener(l: OnAlphaListener) {
        mListener = l
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlphaFragment {
            return AlphaFragment()
        }
    }
}
