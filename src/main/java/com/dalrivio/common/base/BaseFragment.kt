package com.dalrivio.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalrivio.common.utils.LoadingUtils
import com.dalrivio.common.utils.ToastUtils
import com.lannovo.ui.dialog.LoadingDialog

/**
 * Base of the parts' fragments: inflates the layout, registers the contracts before the fragment
 * starts and builds the view in init once it is created.
 */
abstract class BaseFragment : Fragment() {
    private var mLoadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun init()

    /** Registers activity-result contracts; runs in onCreate, before the fragment starts. */
    open fun initRegisterContract() {}

    /** Back pressed while shown: -1 asks the host to close the fragment, other values keep it. */
    open fun onBackPressed(): Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRegisterContract()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    fun onToast(msg: String) {
        context?.let { ToastUtils.show(it, msg) }
    }

    fun showLoading() {
        showLoading("", false, false)
    }

    fun showLoading(msg: String, cancelable: Boolean, canceledOnTouchOutside: Boolean) {
        val context: Context = context ?: return
        val dialog = mLoadingDialog
        if (dialog != null && dialog.isShowing) {
            dialog.message = msg
            return
        }
        mLoadingDialog = LoadingUtils.showLoading(context, msg, cancelable, canceledOnTouchOutside, null)
            .also { it.showDialog() }
    }

    fun hideLoading() {
        mLoadingDialog?.close()
        mLoadingDialog = null
    }

    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }
}
