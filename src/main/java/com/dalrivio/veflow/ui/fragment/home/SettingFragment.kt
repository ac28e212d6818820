/*
 * Drives a settings screen whose rows clear caches, open theme and language pickers, show info
 * toasts and toggle an example-UI preference. init() binds every click handler through initView(),
 * then fills the cache size and version labels. The theme and language pickers share one
 * SelectDialog field, so only one of them can be open at a time. A language change, or leaving
 * after the example switch was flipped, finishes and restarts the host activity with its own
 * intent so the new setting is applied. Back handling goes to the host's OnDraftListener when the
 * host implements it, otherwise to the base class.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.lannovo.api.ChangeLanguageHelper
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.SkinProxy
import com.dalrivio.common.utils.PathUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.widget.SwitchButton
import com.dalrivio.veflow.widget.dialog.AboutDialog
import com.dalrivio.veflow.widget.dialog.SelectDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A settings page built on BaseFragment; its layout comes from getLayoutId() and its setup runs in
 * init().
 */
class SettingFragment : BaseFragment() {
    /**
     * Becomes true once the example switch is toggled; onBackPressed() then restarts the activity
     * instead of just closing the page.
     */
    private var mModifyUI = false

    companion object {
        @JvmStatic
        fun newInstance() = SettingFragment()
    }

    /**
     * The host activity as a draft listener; it stays null when the context does not implement
     * OnDraftListener.
     */
    private var mListener: OnDraftListener? = null

    override fun init() {
        // The listener is taken from the fragment's context, so the host activity has to implement
        // OnDraftListener for onCancel to be reached.
        if (requireContext() is OnDraftListener) {
            mListener = requireContext() as OnDraftListener
        }
        initView()
        // showCache() works on a background coroutine, so the size label fills in after init()
        // returns.
        showCache()

        requireView().findViewById<SwitchButton>(R.id.swExample).isChecked =
            MMkvHelper.isShowExample()
        requireView().findViewById<TextView>(R.id.tvVersion).text = FlowUtils.getVersion(requireContext())
    }


    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_setting
    }

    private fun initView() {
        // INVISIBLE rather than GONE keeps the export button's space in the layout.
        requireView().findViewById<TextView>(R.id.btnExport).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener {
            onClickClearCache()
        }

        requireView().findViewById<LinearLayout>(R.id.llTheme).setOnClickListener {
            onClickTheme()
        }
        requireView().findViewById<LinearLayout>(R.id.llLanguage).setOnClickListener {
            onClickLanguage()
        }
        requireView().findViewById<LinearLayout>(R.id.llProtocol).setOnClickListener {
            onToast(getString(R.string.flow_protocol))
        }
        requireView().findViewById<LinearLayout>(R.id.llTerms).setOnClickListener {
            onToast(getString(R.string.flow_terms))
        }
        requireView().findViewById<LinearLayout>(R.id.llPermissions).setOnClickListener {
            onToast(getString(R.string.flow_authority))
        }
        requireView().findViewById<LinearLayout>(R.id.llVersion).setOnClickListener {
            // Echoes the version label that init() filled from FlowUtils.getVersion().
            requireView().findViewById<TextView>(R.id.tvVersion).text?.let { it1 ->
                onToast(
                    it1.toString()
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llAbout).setOnClickListener {
            AboutDialog.Builder(requireContext()).create().show()
        }
        requireView().findViewById<SwitchButton>(R.id.swExample).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
                MMkvHelper.setUIExample(isChecked)
                // Only records the change; the restart that applies it waits until the page is
                // closed.
                mModifyUI = true
            }
        })


    }

    private fun onClickClearCache() {
        // Runs on the IO dispatcher because Glide rejects clearDiskCache() calls made on the main
        // thread, and deleting files can take a while.
        lifecycleScope.launch(Dispatchers.IO) {
            Glide.get(FlowSdkInit.context).clearDiskCache()
            FlowPathUtils.clearCache()
            // Switches back to Main because the toast and the label update touch views.
            withContext(Dispatchers.Main) {
                onToast(getString(R.string.flow_clear_success))
                // Recomputes the size so the label shows the cache after clearing.
                showCache()
            }
        }

    }

    /**
     * Shared by the theme and language dialogs, so the isShowing check in each one stops a second
     * picker from stacking on top of an open one.
     */
    private var mSelectDialog: SelectDialog? = null


    private fun onClickTheme() {
        showThemeDialog()
    }

    private fun onClickLanguage() {
        showLanguageDialog()
    }

    private fun showLanguageDialog() {
        val context = requireContext()
        // Tapping the row again while the picker is open does nothing.
        if (mSelectDialog?.isShowing == true) {
            // 避免弹窗重复弹出
            return
        }
        val optionList = ArrayList<SelectDialog.SelectOption>()

        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_theme_system
        )?.apply {
            // A drawable starts with empty bounds and would draw at zero size, so it is given its
            // intrinsic size before being passed to the option.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_language_system),
                    this
                )
            )
        }
        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_language_zh
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_language_zh),
                    this
                )
            )
        }
        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_language_en
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_language_en),
                    this
                )
            )

        }
        // The dialog is stored before show(), so the click listener can dismiss it through this
        // field.
        mSelectDialog =
            SelectDialog.Builder(context).setOption(optionList)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(object : SelectDialog.OnClickSelectListener {
                    override fun onSelect(position: Int) {
                        mSelectDialog?.dismiss()
                        // Positions follow the order the options were added: 0 system, 1 Chinese,
                        // 2 English. Each is passed unchanged as the language index.
                        when (position) {
                            0 -> {
                                ChangeLanguageHelper.changeAppLanguage(requireContext(), 0)
                            }

                            1 -> {
                                ChangeLanguageHelper.changeAppLanguage(requireContext(), 1)

                            }

                            2 -> {
                                ChangeLanguageHelper.changeAppLanguage(requireContext(), 2)

                            }
                        }
                        // 刷新整个 Activity
                        activity?.let { activity ->
                            activity.finish()
                            // overridePendingTransition(0, 0) around the finish and restart
                            // removes the exit and enter animations, so the reload looks like an
                            // in-place refresh.
                            activity.overridePendingTransition(0, 0)
                            startActivity(activity.intent)
                            activity.overridePendingTransition(0, 0)
                        }
                    }
                }).create().apply {
                    show()
                }
    }

    /**
     * Built the same way as the language picker, but a choice only calls SkinProxy and does not
     * restart the activity.
     */
    private fun showThemeDialog() {
        val context = requireContext()
        if (mSelectDialog?.isShowing == true) {
            // 避免弹窗重复弹出
            return
        }
        val optionList = ArrayList<SelectDialog.SelectOption>()

        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_theme_system
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_theme_system),
                    this
                )
            )
        }
        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_theme_day
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_theme_day),
                    this
                )
            )
        }
        ContextCompat.getDrawable(
            context,
            R.drawable.flow_ic_theme_night
        )?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            optionList.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_theme_night),
                    this
                )
            )

        }
        mSelectDialog =
            SelectDialog.Builder(context).setOption(optionList)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(object : SelectDialog.OnClickSelectListener {
                    override fun onSelect(position: Int) {
                        mSelectDialog?.dismiss()
                        // 0 loads the default skin, 1 the day skin and 2 the night skin, in the
                        // same order as the options above.
                        when (position) {
                            0 -> {
                                SkinProxy.loadSkinDefault()
                            }

                            1 -> {
                                SkinProxy.loadSkinDay()

                            }

                            2 -> {
                                SkinProxy.loadSkinNight()
                            }
                        }
                    }
                }).create().apply {
                    show()
                }
    }


    /**
     * Returns 0 when this page handled the back press itself, or the base class's result when it
     * fell through.
     */
    override fun onBackPressed(): Int {

        if (mModifyUI) {
            // let returns the Unit from its last call, which is never null, so the elvis branch
            // runs only when the fragment has no activity.
            activity?.let { activity ->
                activity.finish()
                activity.overridePendingTransition(0, 0)
                startActivity(activity.intent)
                activity.overridePendingTransition(0, 0)
            } ?: mListener?.onCancel(this@SettingFragment) ?: return super.onBackPressed()
        } else {
            // With no listener, the null result falls through to super.onBackPressed().
            mListener?.onCancel(this@SettingFragment) ?: return super.onBackPressed()
        }
        return 0
    }

    internal fun showCache() {
        // The size lookup runs off the main thread, and the label is written on Main afterwards.
        lifecycleScope.launch(Dispatchers.IO) {
            val fileSize = FlowPathUtils.getCacheSize()
            val CACHE = "GlideCache"
            val cacheFolder = File(requireContext().cacheDir, CACHE)

            val glideCacheSize = PathUtils.getFolderSize(cacheFolder) / (1000 * 1000)


            withContext(Dispatchers.Main) {
                // Formats to two decimals with the default locale, e.g. 12.345 shows as "12.35M";
                // in some locales the separator is a comma.
                requireView().findViewById<TextView>(R.id.tvCacheSize).text =
                    String.format("%.2fM", fileSize)
            }
        }

    }

}
