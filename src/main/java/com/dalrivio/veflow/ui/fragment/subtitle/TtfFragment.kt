/*
 * Shows a five-column grid of fonts and applies the chosen one to the selected subtitle's caption
 * item. The list comes from the activity-scoped TtfViewModel. Each successful load gets an extra
 * first entry already marked DOWN_SUCCESS, and failures are shown in the loading view. A tap
 * either applies the font at once, when its id is "0" or its file is already downloaded, or calls
 * downloadCategory. setCategory copies a downloaded file to the font's localPath and then calls
 * setTtf. restoreSelected highlights the font stored on the subtitle.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.TtfInfo
import com.dalrivio.veflow.ui.adapter.TtfAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.dalrivio.veflow.viewmodel.TtfViewModel
import com.lannovo.widget.loading.CustomLoadingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class TtfFragment : BaseDownloadFragment() {
    private val loading get() = findViewById<CustomLoadingView>(R.id.loading)
    private val rvTtf get() = findViewById<RecyclerView>(R.id.rvTtf)
    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_ttf
    private val mSubtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleViewModel::class.java]
    }
    private val mTtfViewModel: TtfViewModel by lazy {
        ViewModelProvider(requireActivity())[TtfViewModel::class.java]
    }

    override fun init() {
        initView()
        // Re-highlights the stored font whenever the selected subtitle changes.
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner) {
            restoreSelected()
        }
        // Each emission is a Result. On success, the list is copied, prepended with the extra
        // entry, stored, and the loading view is hidden. On failure, the exception text goes to
        // the loading view and a toast.
        mTtfViewModel.ttfLiveData.observe(viewLifecycleOwner) {
            val dataList = it.getOrNull()?.toMutableList()
            if (dataList != null) {
                val default = CategoryInfo(NetworkData("默认字体"))
                default.downStatue = DownloadStatue.DOWN_SUCCESS
                // The entry is inserted at index 0 of a copy of each successful emission.
                dataList.add(0, default)
                mTtfViewModel.setDataList(dataList)
                loading.visibility = View.GONE
                restoreSelected()
            } else {
                loading.loadError(it.exceptionOrNull().toString())
                onToast(it.toString())
            }
        }
        // Fonts are requested only when the view model holds none.
        if (mTtfViewModel.getDataList().size <= 0) {
            mTtfViewModel.refresh()
        }
        restoreSelected()
    }

    private fun initView() {
        loading.setHideCancel(true)
        // Retrying from the loading view simply reloads through mTtfViewModel.refresh().
        loading.setListener(object : com.lannovo.widget.loading.CustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading(): Boolean {
                mTtfViewModel.refresh()
                return true
            }

            override fun onCancel() {}
        })
        // mCategoryAdapter is inherited from BaseDownloadFragment and is built here from the view
        // model's data list.
        mCategoryAdapter = TtfAdapter(mTtfViewModel.getDataList())
        mCategoryAdapter.setOnItemClickListener { _, _, i ->
            mCategoryAdapter.lastChecked = i
            mCategoryAdapter.getCurrent()?.let {
                // Id "0" is applied without a file check; every other entry needs its downPath to
                // pass isDownload.
                if (it.networkData.id == "0" || FlowPathUtils.isDownload(it.downPath)) {
                    setTtf(TtfInfo(it.networkData))
                } else {
                    downloadCategory(it)
                }
            }
        }
        rvTtf.init(mCategoryAdapter, GridLayoutManager(context, 5, RecyclerView.VERTICAL, false))
    }

    /**
     * The check uses the inherited isInitialized. A subtitle without ttfInfo passes a null id to
     * setLastChecked.
     */
    private fun restoreSelected() {
        if (isInitialized) {
            val leaf = mSubtitleViewModel.currentSubtitle.value?:return
            val id = leaf.ttfInfo?.networkData?.id
            mCategoryAdapter.setLastChecked(id)
            rvTtf.scrollToPosition(mCategoryAdapter.lastChecked)
        }
    }

    /**
     * Does nothing when info is null or no subtitle is selected. Id "0" clears both ttfInfo and
     * fontFile. Any other font is applied only when its localPath is downloaded; otherwise nothing
     * changes.
     */
    internal fun setTtf(info: TtfInfo?) {
        val leaf = mSubtitleViewModel.currentSubtitle.value?:return
        info?: return
        if (info.networkData.id == "0") {
            leaf.ttfInfo = null
            leaf.captionExtObject.captionItem?.fontFile = null
            refresh()
        } else if (FlowPathUtils.isDownload(info.localPath)) {
            leaf.ttfInfo = info
            leaf.captionExtObject.captionItem?.fontFile = info.localPath
            refresh()
        }
    }

    /**
     * Returns without work when downPath or the derived localPath is null. The copy runs on the IO
     * dispatcher, and the font is applied on the main thread.
     */
    override fun setCategory(info: CategoryInfo) {
        val downPath = info.downPath ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            val ttfInfo = TtfInfo(info.networkData)
            val localPath = ttfInfo.localPath ?: return@launch
            FileUtils.syncCopyFile(File(downPath), File(localPath), null)
            withContext(Dispatchers.Main) {
                setTtf(ttfInfo)
            }
        }
    }

    /**
     * Calls refresh(false, false) on the current caption object; it does nothing when no subtitle
     * is selected.
     */
    private fun refresh() {
        mSubtitleViewModel.currentSubtitle.value?.captionExtObject?.refresh(false, false)
    }

    /**
     * Factory that creates the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): TtfFragment = TtfFragment()
    }
}
