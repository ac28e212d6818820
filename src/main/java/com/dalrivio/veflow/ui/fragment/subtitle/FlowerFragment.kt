/*
 * Shows a five-column grid of flower styles for the subtitle being edited and applies the picked
 * style to it. The grid and the current subtitle both live in an activity-scoped view model. init
 * builds the adapter before it registers observers, because the observers and restoreSelected all
 * use mCategoryAdapter. Each loaded list gets already-unzipped entries marked as downloaded and a
 * "none" row at the front. A click either applies a style at once or starts a download. Applying
 * may first unzip the archive on the IO dispatcher, then sets the style on the main thread.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.FlowerInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.ui.adapter.BaseCategoryAdapter
import com.dalrivio.veflow.ui.adapter.FlowerAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import com.alvaza.base.lib.utils.FileUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowerFragment : BaseDownloadFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): FlowerFragment {
            return FlowerFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares the current subtitle and cached flower list
     * with whatever else uses that activity's SubtitleViewModel.
     */
    private val mSubtitleViewModel: SubtitleViewModel by lazy {
        ViewModelProvider(requireActivity())[SubtitleViewModel::class.java]
    }

    override fun init() {
        val config = FlowSdkInit.flowConfig
        initFlower()

        // Whenever a different subtitle becomes current, the highlighted cell is re-synced to that
        // subtitle's flower.
        mSubtitleViewModel.currentSubtitle.observe(viewLifecycleOwner) {
            restoreSelected()
        }

        // Entries already unzipped on disk are marked DOWN_SUCCESS, so clicking them applies at
        // once instead of downloading. When the result carries no data, a toast appears only if
        // the configured base URL is empty.
        mSubtitleViewModel.getFlowerLiveData().observe(viewLifecycleOwner) {
            val data = it.getOrNull()
            if (data != null) {
                val infoList: ArrayList<CategoryInfo> = ArrayList<CategoryInfo>()
                data.forEach { info ->
                    if (isDownload(info)) {
                        info.downStatue = DownloadStatue.DOWN_SUCCESS
                    }
                    infoList.add(info)
                }
                val noneData = NetworkData(getString(R.string.flow_none))
                val none = CategoryInfo(noneData)
                none.downStatue = DownloadStatue.DOWN_SUCCESS
                // The "none" row goes at index 0 and is marked downloaded, so a click on it never
                // triggers a download; restoreSelected falls back to this index.
                infoList.add(0, none)
                mSubtitleViewModel.setFlowerList(infoList)
                mCategoryAdapter.notifyDataSetChanged()
                restoreSelected()
            } else {
                if (TextUtils.isEmpty(config.baseUrl)) {
                    onToast("Url is null")
                }
            }
        }
        // A list already cached in the view model, for example after the view is recreated, is
        // reused instead of being fetched again.
        if (mSubtitleViewModel.getFlowerList().size > 0) {
            restoreSelected()
        } else {
            mSubtitleViewModel.refreshFlower()
        }
    }

    private fun initFlower() {
        mCategoryAdapter = FlowerAdapter(mSubtitleViewModel.getFlowerList() as MutableList)
        mCategoryAdapter.setOnItemClickListener { _, _, position ->
            mCategoryAdapter.lastChecked = position
            mCategoryAdapter.getCurrent()?.let {
                // An item counts as available if its state says so or its downPath already exists;
                // otherwise the base class download path is taken.
                if (it.downStatue == DownloadStatue.DOWN_SUCCESS || FlowPathUtils.isDownload(it.downPath)) {
                    setCategory(it)
                } else {
                    downloadCategory(it)
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvFlower)
        recyclerView.init(
            mCategoryAdapter,
            GridLayoutManager(requireContext(), 5, RecyclerView.VERTICAL, false)
        )
    }

    private fun isDownload(info: CategoryInfo): Boolean {

        // Checks the unzipped flower folder derived from the entry's file name, not the downloaded
        // archive.
        return FlowPathUtils.isDownload(FlowPathUtils.getFlowerPath(info.networkData.file))
    }

    override fun setCategory(info: CategoryInfo) {
        // Does nothing when no subtitle is current. An id of "0" clears the flower instead of
        // setting one.
        mSubtitleViewModel.currentSubtitle.value?.let {
            if (info.networkData.id == "0") {
                it.setFlowerInfo(null)
                it.captionExtObject.refresh(false, false)
            } else {
                val flowerInfo = FlowerInfo(info.networkData)
                // An already-unzipped style is applied directly. Otherwise the archive at downPath
                // is extracted into localPath first.
                if (FlowPathUtils.isDownload(flowerInfo.localPath)) {
                    it.setFlowerInfo(flowerInfo)
                    it.captionExtObject.refresh(false, false)
                } else {
                    val unzipPath = info.downPath
                    if (flowerInfo.localPath != null && unzipPath != null) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                FileUtils.unzip(unzipPath, flowerInfo.localPath)
                                // The style is set and the caption refreshed back on the main
                                // thread, and an unzip IOException is shown as a toast there too.
                                withContext(Dispatchers.Main) {
                                    it.setFlowerInfo(flowerInfo)
                                    it.captionExtObject.refresh(false, false)
                                }
                            } catch (e: IOException) {
                                withContext(Dispatchers.Main) {
                                    onToast(e.toString())
                                }
                            }
                        }
                    } else {
                        // Reached when either the archive path or the target folder is null, so
                        // there is nothing to unzip.
                        onToast(getString(R.string.flow_unknown_error))
                    }
                }
            }
        }
    }

    private fun restoreSelected() {
        if (isInitialized) {
            // Posted to the RecyclerView so the check and scroll run on a later pass of the main
            // loop rather than inside the current call.
            requireView().findViewById<RecyclerView>(R.id.rvFlower).post {
                if (mSubtitleViewModel.currentSubtitle.value != null) {
                    // This id is null when the subtitle has no flower, and that null is passed
                    // straight to setLastChecked.
                    val hasId = mSubtitleViewModel.currentSubtitle.value!!.flower?.networkData?.id
                    mCategoryAdapter.setLastChecked(hasId)
                } else {
                    mCategoryAdapter.lastChecked = 0
                }
                requireView().findViewById<RecyclerView>(R.id.rvFlower)
                    .scrollToPosition(mCategoryAdapter.lastChecked)
            }
        }
    }

    /**
     * This layout must contain rvFlower, which initFlower and restoreSelected both look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_subtitle_flower
    }

}
