/*
 * A base for category fragments that download resource packages and show their state in a
 * BaseCategoryAdapter. downloadCategory marks an item as downloading and records it in mDownList
 * under a key built from its network id and URL. It then either copies an asset or starts a
 * network download with this fragment as the listener. The callbacks find the item by that key,
 * update its status, drop it from the map and refresh its row.
 */
package com.dalrivio.veflow.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.alvaza.base.lib.utils.CoreUtils
import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.ui.adapter.BaseCategoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseDownloadFragment : BaseFlowFragment(), DownLoadHelper.DownloadListener {
    /**
     * Lets callers check whether a subclass has assigned mCategoryAdapter; onDestroyView reads it
     * without this check, so it must be set before the view is destroyed.
     */
    val isInitialized: Boolean
        get() = ::mCategoryAdapter.isInitialized
    protected lateinit var mCategoryAdapter: BaseCategoryAdapter
    private val mDownList: MutableMap<String, BaseDownload> = mutableMapOf()

    abstract fun setCategory(info: CategoryInfo)
    fun downloadCategory(info: CategoryInfo) {
        val context = context ?: return

        val downloadURL = info.url
        val key: String = CommonUtils.getKey(info.networkData.id, downloadURL)

        if (!DownloadManager.isCanDownload(context, info, key)) {
            return
        }
        info.downStatue = DownloadStatue.DOWN_ING
        mCategoryAdapter.refreshItem(info)
        mDownList[key] = info
        val downPath = info.downPath
        downPath ?: return

        if (downloadURL.startsWith("asset://")) { //如果是采用资源文件方式进行读取的
            lifecycleScope.launch(Dispatchers.IO) {
                val assetManager = context.assets
                val asset = downloadURL.substring(8)
                CoreUtils.assetRes2File(assetManager, asset, downPath)
                withContext(Dispatchers.Main) {
                    downloadCompleted(key, downPath)
                }
            }
        } else {
            val helper = DownloadManager.addDownload(key, downloadURL, downPath, this)
            helper.start()
        }
    }

    /**
     * Only stores the value on the tracked item; no row is refreshed here.
     */
    override fun downloadProgress(key: String, progress: Float) {
        val info = mDownList[key]
        info?.downloadProgress = progress
    }

    override fun downloadCompleted(key: String, filePath: String) {
        val info = mDownList[key]
        // A key with no tracked item still gets its row refreshed by key.
        if (info == null) {
            mDownList.remove(key)
            mCategoryAdapter.refreshItem(key)
            return
        }
        info.downStatue = DownloadStatue.DOWN_SUCCESS
        mCategoryAdapter.getCurrent()?.let {
            //如果当前刷新的则刷新列表
            it.run {
                // setCategory runs only when the adapter's current item has the same key, built
                // here from networkData.id and networkData.file.
                if (CommonUtils.getKey(networkData.id, networkData.file) == key) {
                    setCategory(this)
                }
            }
        }
        mDownList.remove(key)
        mCategoryAdapter.refreshItem(key)
    }

    override fun downloadFail(key: String, msg: String) {
        val info: BaseDownload? = mDownList[key]
        if (info != null) {
            // Each failure adds one to failNum on the tracked item before its status becomes
            // DOWN_FAIL.
            info.failNum++
            info.downStatue = DownloadStatue.DOWN_FAIL
        }
        mDownList.remove(key)
        mCategoryAdapter.refreshItem(key)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCategoryAdapter.data.clear()
        mDownList.clear()
        DownloadManager.closeAll()
    }
}
