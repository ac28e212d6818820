/*
 * Lets the user pick one of three loop modes with radio buttons. The modes are coded 0 for
 * continuous, 1 for bounce and 2 for rewind. It reads the current mode from the listener to check
 * a button, and reports each click back as one of those codes. Pressing back tells the listener to
 * cancel.
 */
package com.dalrivio.veflow.ui.fragment.flow

import android.view.View
import android.widget.RadioButton
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.menu.OnMenuCycleListener
import kotlin.jvm.JvmStatic

/**
 * 循环播放
 */
class CycleFragment : BaseFragment(), View.OnClickListener {
    private var mCycleListener: OnMenuCycleListener? = null

    override fun init() {
        initView()
    }

    private fun initView() {
        requireView().findViewById<RadioButton>(R.id.btnContinuous).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnBounce).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.btnRewind).setOnClickListener(this)
        // A null listener, or any value other than 0 or 1, checks the rewind button, matching code
        // 2.
        when (mCycleListener?.initCycle) {
            0 -> requireView().findViewById<RadioButton>(R.id.btnContinuous).isChecked = true
            1 -> requireView().findViewById<RadioButton>(R.id.btnBounce).isChecked = true
            else -> requireView().findViewById<RadioButton>(R.id.btnRewind).isChecked = true
        }
    }

    /**
     * Clicks are dropped when no listener is set. Each button id is mapped to the same code used
     * in initView.
     */
    override fun onClick(v: View) {
        mCycleListener?.let { listener ->
            when (v.id) {
                R.id.btnContinuous->listener.onCycleType(0)
                R.id.btnBounce->listener.onCycleType(1)
                R.id.btnRewind->listener.onCycleType(2)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_cycle
    }

    fun setListener(l: OnMenuCycleListener) {
        mCycleListener = l
    }

    /**
     * Returns 0 after notifying the listener, even when no listener is set.
     */
    override fun onBackPressed(): Int {
        mCycleListener?.onCancel()
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(): CycleFragment {
            return CycleFragment()
        }
    }
}
