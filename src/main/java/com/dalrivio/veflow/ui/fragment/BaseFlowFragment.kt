/*
 * A base fragment holding an optional menu listener and the FlowViewModel scoped to the host
 * activity, so every fragment in that activity shares one instance.
 */
package com.dalrivio.veflow.ui.fragment

import androidx.lifecycle.ViewModelProvider
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.listener.menu.OnMenuListener
import com.dalrivio.veflow.viewmodel.FlowViewModel

abstract class BaseFlowFragment : BaseFragment() {
    var mListener: OnMenuListener? = null
        protected set
    val mFlowViewModel: FlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(FlowViewModel::class.java)
    }
    protected var mIsModify = false
    fun setListener(listener: OnMenuListener?) {
        this.mListener = listener
    }

}
