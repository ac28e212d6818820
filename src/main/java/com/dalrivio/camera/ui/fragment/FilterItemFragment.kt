package com.dalrivio.camera.ui.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.camera.R
import com.dalrivio.camera.api.CameraApi
import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.listener.OnFilterItemListener
import com.dalrivio.camera.ui.adapter.FilterAdapter
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.RetrofitHelper
import com.dalrivio.common.helper.bindArgument
import com.dalrivio.common.helper.init
import com.dalrivio.common.utils.CommonUtils
import kotlinx.coroutines.launch
import java.io.File

/**
 * The filters of one category, listed from the file server. A tapped filter is downloaded once,
 * then handed to the listener with its file.
 */
class FilterItemFragment : BaseFragment() {
    private val mSort: Sort by bindArgument(ARG_SORT)
    private val mList = ArrayList<FilterInfo>()
    private val mAdapter = FilterAdapter(mList)
    private var mListener: OnFilterItemListener? = null

    override fun getLayoutId(): Int = R.layout.camera_fragment_filter

    override fun init() {
        findViewById<RecyclerView>(R.id.rvFilter).init(mAdapter, GridLayoutManager(context, 4))
        mAdapter.setOnItemClickListener { _, _, position -> onClick(position) }
        lifecycleScope.launch {
            try {
                val data = RetrofitHelper.fire(CameraApi.create()) { getFilterData(mSort.id) }.data
                data?.forEach { mList.add(FilterInfo(mSort, it)) }
                mAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                onToast(getString(R.string.camera_load_fail))
            }
        }
    }

    fun setListener(listener: OnFilterItemListener) {
        mListener = listener
    }

    /**
     * Marks [position] when [sort] is this page's category, and clears the mark otherwise.
     */
    fun setChecked(sort: Sort, position: Int) {
        mAdapter.lastCheck = if (sort == mSort) position else -1
    }

    private fun onClick(position: Int) {
        val info = mList[position]
        val key = CommonUtils.getKey(info.networkData.id, info.networkData.file)
        val file = File(requireContext().filesDir, "camera/filter/$key")
        if (file.exists()) {
            info.downStatue = DownloadStatue.DOWN_SUCCESS
            mListener?.onItemClick(mSort, position, info, file.absolutePath)
            return
        }
        if (!DownloadManager.isCanDownload(context, info, key)) return
        file.parentFile?.mkdirs()
        info.downStatue = DownloadStatue.DOWN_ING
        mAdapter.refreshItem(key)
        DownloadManager.addDownload(key, info.url, file.absolutePath, object : DownLoadHelper.DownloadListener {
            override fun downloadProgress(key: String, progress: Float) {
                info.downloadProgress = progress
            }

            override fun downloadCompleted(key: String, filePath: String) {
                info.downStatue = DownloadStatue.DOWN_SUCCESS
                mAdapter.refreshItem(key)
                mListener?.onItemClick(mSort, position, info, filePath)
            }

            override fun downloadFail(key: String, msg: String) {
                info.downStatue = DownloadStatue.DOWN_FAIL
                info.failNum++
                mAdapter.refreshItem(key)
            }
        }).start()
    }

    companion object {
        private const val ARG_SORT = "sort"

        fun newInstance(sort: Sort): FilterItemFragment = FilterItemFragment().apply {
            arguments = android.os.Bundle().apply { putParcelable(ARG_SORT, sort) }
        }
    }
}
