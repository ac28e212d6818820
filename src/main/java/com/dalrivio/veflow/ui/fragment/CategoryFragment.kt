/*
 * Shows the categories of one Sort, loaded through CategoryDataViewModel, and lets the user pick
 * one or download it first. init subscribes to the view model's data, optionally prepends a "none"
 * entry, marks the entries the listener reports as downloaded, stores the list back in the view
 * model and restores the selection, then asks for a refresh. A click hands a ready item to the
 * listener through setCategory, or starts a download. The fragment is its own DownloadListener,
 * and mDownList maps each key in flight to its item so that the progress, completion and failure
 * callbacks can update it. setListener should be called before data arrives, because the download
 * marks and the restored selection come from the listener.
 */
package com.dalrivio.veflow.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.bindArgument
import com.dalrivio.common.helper.init
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.adapter.CategoryAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.CategoryDataViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description 分类选择
 */
class CategoryFragment : BaseFragment(), DownLoadHelper.DownloadListener {
    /**
     * Created on first use and scoped to this fragment, so it lives as long as the fragment, not
     * the view.
     */
    private val mViewModel: CategoryDataViewModel by lazy {
        ViewModelProvider(this)[CategoryDataViewModel::class.java]
    }

    //下载的数据
    private val mDownList = mutableMapOf<String, BaseDownload>()
    /**
     * Built in initRecycler and set to null in onDestroyView, so adapter calls made by late
     * download callbacks become no-ops.
     */
    private var mAdapter: CategoryAdapter? = null

    private var mListener: OnCategoryListener? = null
    /**
     * Falls back to a default CategoryConfig when the argument is absent. isNone adds the "none"
     * entry, and spanCount picks the layout.
     */
    private val mConfig by bindArgument(PARAM_CATEGORY_CONFIG, CategoryConfig())
    /**
     * May be null. It is handed to the view model unchanged.
     */
    private val mSort by bindArgument<Sort?>(PARAM_SORT)

    companion object {
        private const val PARAM_CATEGORY_CONFIG = "categoryConfig"
        private const val PARAM_SORT = "sort"

        @JvmStatic
        fun newInstance(sort: Sort, config: CategoryConfig) =
            CategoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM_CATEGORY_CONFIG, config)
                    putParcelable(PARAM_SORT, sort)
                }
            }
    }

    override fun getLayoutId() = R.layout.flow_fragment_category

    override fun init() {
        // The view model is initialised with the sort before initRecycler, because the adapter is
        // built from mViewModel.getCategoryList().
        mViewModel.init(mSort)
        initRecycler()
        //订阅数据变化刷新界面
        mViewModel.getDataLiveData().observe(viewLifecycleOwner) {
            // The emitted value is a Result. A failure falls through to the toast, which shows the
            // Result's text.
            val list = it.getOrNull()
            if (null != list) {
                val result = mutableListOf<CategoryInfo>()
                // The "none" entry goes first and is marked DOWN_SUCCESS, so clicking it selects
                // it directly instead of downloading.
                if (mConfig.isNone) {
                    val name = getString(R.string.flow_none)
                    val networkData = NetworkData(name)
                    val categoryInfo = CategoryInfo(networkData)
                    categoryInfo.downStatue = DownloadStatue.DOWN_SUCCESS
                    result.add(0, categoryInfo)
                }
                // Without a sort the items are added unmarked. With a sort but no listener, they
                // are also added without download marks.
                mViewModel.getSort()?.let { sort ->
                    list.forEach { category ->
                        mListener?.let { listener ->
                            if (listener.isDownload(sort, category)) {
                                category.downStatue = DownloadStatue.DOWN_SUCCESS
                            }
                        }
                        result.add(category)
                    }
                } ?: run { result.addAll(list) }
                // The assembled list, including the optional "none" entry, is stored before
                // refreshSelected, so the restored selection indexes into it.
                mViewModel.setCategoryList(result)
                refreshSelected()
            } else {
                onToast(it.toString())
            }
        }
        //刷新标签数据
        mViewModel.refreshCategoryData()
    }

    private fun initRecycler() {
        mAdapter = CategoryAdapter(mViewModel.getCategoryList(), mConfig)
        // A spanCount above 0 gives a vertical grid with that many columns (4 gives four columns).
        // Zero or less gives a single horizontal row.
        mAdapter?.let { adapter ->
            if (adapter.config.spanCount > 0) {
                init(
                    requireView().findViewById(R.id.rvCategory),
                    adapter,
                    GridLayoutManager(context, mConfig.spanCount, RecyclerView.VERTICAL, false)
                )
            } else {
                init(
                    requireView().findViewById(R.id.rvCategory),
                    adapter, requireContext(), RecyclerView.HORIZONTAL
                )
            }
            //点击下载
            adapter.setOnItemClickListener { _, _, position ->
                adapter.lastChecked = position
                val categoryInfo = adapter.getItem(position)
                // lastChecked is set before this check, so setCategory and a later
                // downloadCompleted both see the clicked position. An item counts as ready if it
                // is marked DOWN_SUCCESS or its file exists at downPath.
                if (categoryInfo.downStatue == DownloadStatue.DOWN_SUCCESS || FlowPathUtils.isDownload(categoryInfo.downPath)) {
                    setCategory(categoryInfo, position)
                } else {
                    downloadCategory(categoryInfo)
                }
            }
        }
    }

    fun setListener(itemListener: OnCategoryListener) {
        mListener = itemListener
    }

    fun scrollTo(end: Boolean) {
        mAdapter?.let { list ->
            requireView().findViewById<RecyclerView>(R.id.rvCategory).apply {
                // The end scrolls to the item count and the start to position 0.
                scrollToPosition(if (end) list.data.size else 0)
            }
        }
    }

    fun refreshSelected() {
        // Asks the listener for the id to restore under the current sort and lets the adapter mark
        // it, then scrolls to that position or to 0.
        mAdapter?.setLastChecked(mListener?.getRestoreId(mViewModel.getSort()!!))
        requireView().findViewById<RecyclerView>(R.id.rvCategory)?.apply {
            scrollToPosition(mAdapter?.lastChecked ?: 0)
        }
    }

    /**
     * 选中
     */
    private fun setCategory(data: CategoryInfo, position: Int) {
        // Does nothing when there is no sort or no listener.
        mViewModel.getSort()?.let {
            mListener?.onCategory(it, data, position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view model, drops the adapter and forgets the downloads in flight.
        // Callbacks that arrive later find no entry and reach only the null adapter.
        mViewModel.release()
        mAdapter?.data?.clear()
        mAdapter = null
        mDownList.clear()
    }

    /**
     * 下载数据包
     */
    private fun downloadCategory(data: CategoryInfo) {
        context?.let { context ->
            val url = data.url
            // The key combines the item's id and its url. DownloadManager reports progress,
            // completion and failure under this key.
            val key = CommonUtils.getKey(data.networkData?.id, url)
            if (DownloadManager.isCanDownload(context, data, key)) {
                // The item is marked in progress, shown, and registered in mDownList before the
                // copy or download starts, so every callback can find it.
                data.downStatue = DownloadStatue.DOWN_ING
                mAdapter?.refreshItem(data)
                mDownList[key] = data
                val path = data.downPath
                if (null != path) {
                    if (url.startsWith("asset://")) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            CoreUtils.assetRes2File(
                                context.assets,
                                url.substring("asset://".length),
                                path
                            )
                            withContext(Dispatchers.Main) {
                                downloadCompleted(key, path)
                            }
                        }
                    } else {
                        // Network downloads go through DownloadManager, with this fragment
                        // receiving the callbacks.
                        DownloadManager.addDownload(key, url, path, this).start()
                    }
                }
            }
        }
    }

    override fun downloadProgress(key: String, progress: Float) {
        // Only the stored value changes here. No row is refreshed on progress.
        mDownList[key]?.apply {
            downloadProgress = progress
        }
    }

    override fun downloadCompleted(key: String, filePath: String) {
        // Marks the item as downloaded. It selects the adapter's current item only when that item
        // builds the same key from its id and its file.
        mDownList[key]?.apply {
            downStatue = DownloadStatue.DOWN_SUCCESS
            mAdapter?.let {
                val current = it.getCurrent()
                if (null != current) {
                    if (CommonUtils.getKey(
                            current.networkData?.id,
                            current.networkData?.file
                        ) == key
                    ) {
                        setCategory(current, mAdapter?.lastChecked ?: 0)
                    }
                }
            }
            // The entry is removed and its row refreshed whether or not the key was known.
            mDownList.remove(key)
            mAdapter?.refreshItem(key)
        } ?: run {
            mDownList.remove(key)
            mAdapter?.refreshItem(key)
        }
    }

    override fun downloadFail(key: String, msg: String) {
        mDownList[key]?.apply {
            // Counts the failure and marks the item failed. Removal and the row refresh below
            // happen even for an unknown key.
            failNum += 1
            downStatue = DownloadStatue.DOWN_FAIL
        }
        mDownList.remove(key)
        mAdapter?.refreshItem(key)
    }

}
