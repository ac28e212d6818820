/*
 * Shows example drafts in a two-column staggered grid, filled from the example LiveData of the
 * activity-scoped HomeViewModel. Tapping an item builds a DraftCloudInfo from it. If that item's
 * archive is missing, it is fetched by copying from assets or through DownloadManager. Otherwise
 * the archive is unzipped into a template folder, saved as a local draft, and the new draft id is
 * passed to the host's OnDraftListener. The fragment is its own download listener: mDownList maps
 * download keys to items still in flight, so that progress, completion and failure callbacks
 * update those items and refresh them in the adapter. A failed or null result shows an inflated
 * placeholder with a prompt.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.BaseDownload
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.init
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.CloudDraft
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.ExampleDraftAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import com.dalrivio.veflow.utils.fileNotExists
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class ExampleFragment : BaseFragment(), DownLoadHelper.DownloadListener {
    /**
     * Looked up on every access instead of being cached, so it always resolves against the current
     * view.
     */
    private val rvDraft get() = findViewById<RecyclerView>(R.id.rvDraft)
    private lateinit var mExampleAdapter: ExampleDraftAdapter
    /**
     * Scoped to the activity, so the example list outlives this fragment and is shared with
     * anything else using the same activity provider.
     */
    private val mHomeViewModel by lazy { ViewModelProvider(requireActivity())[HomeViewModel::class.java] }
    private val mBackupViewModel by lazy { ViewModelProvider(requireActivity())[BackupViewModel::class.java] }
    private var mListener: OnDraftListener? = null
    /**
     * Holds only the downloads started here that have not finished yet; each callback removes its
     * key once the download completes or fails.
     */
    private val mDownList: MutableMap<String, BaseDownload> = mutableMapOf()
    /**
     * Stays null until the list first turns out empty; after that, the same inflated view is shown
     * again by changing its visibility.
     */
    private var mNotMedia: View? = null
    private var mNullPrompt: String? = null
    override fun init() {
        // Selected draft ids reach the host only when the context implements OnDraftListener;
        // otherwise selection still runs but nothing is reported.
        if (requireContext() is OnDraftListener) mListener = requireContext() as OnDraftListener
        initExample()
        mNullPrompt = getString(R.string.flow_example_none)

        lifecycleScope.launch {
            // A successful non-null list hides the placeholder, marks items whose files are
            // already on disk as downloaded, stores the list and redraws the whole grid.
            mHomeViewModel.example.observe(viewLifecycleOwner, Observer { result ->
                result?.let { res ->
                    if (res.isSuccess) {
                        res.getOrNull()?.let {
                            mNotMedia?.visibility = View.GONE
                            it.forEach { categoryInfo ->
                                if (isDownload(categoryInfo)) categoryInfo.downStatue =
                                    DownloadStatue.DOWN_SUCCESS
                            }
                            mHomeViewModel.setExampleList(it)
                            mExampleAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Failure shows the exception message, or the Result's own text when the
                        // exception has none.
                        mNullPrompt =
                            res.exceptionOrNull()?.message ?: res.toString()
                        draftNull()
                    }
                } ?: run {
                    // A null result falls back to the default empty-list prompt.
                    mNullPrompt = getString(R.string.flow_example_none)
                    draftNull()
                }
            })
        }

        if (mHomeViewModel.getExampleList().size < 0) mHomeViewModel.freshExample()

    }

    private fun initExample() {
        // The adapter is given the list the view model holds at this moment.
        mExampleAdapter = ExampleDraftAdapter(mHomeViewModel.getExampleList())
        rvDraft.init(mExampleAdapter, StaggeredGridLayoutManager(2, RecyclerView.VERTICAL))
        mExampleAdapter.setOnItemClickListener { _, _, position ->
            mExampleAdapter.setLastChecked(position)
            onSelectedDraft(mExampleAdapter.getItem(position))
        }
    }

    /**
     * 选择草稿
     */
    @SuppressLint("CheckResult")
    private fun onSelectedDraft(info: CategoryInfo) {
        val cloudDraftInfo = DraftCloudInfo(
            CloudDraft(
                FlowSdkInit.APP_KEY, FlowSdkInit.flowConfig.uuid, info.networkData.id,
                info.networkData.ufid, info.networkData.name, info.networkData.cover,
                info.networkData.file, info.networkData.duration.toString(),
                info.networkData.updatetime, info.networkData.updatetime
            )
        )
        // When downPath is null, the tap does nothing.
        cloudDraftInfo.downPath?.let { path ->
            if (path.fileNotExists()) {
                downloadCategory(info)
            } else {
                setExample(cloudDraftInfo)
            }
        }

    }

    private fun setExample(draft: DraftCloudInfo) {
        lifecycleScope.launch {
            // Unzip the template, store it as a local draft and emit the new draft id
            flow {
                // A null template path emits nothing, so the listener is not called. The folder is
                // cleared before unzipping so files from an earlier copy cannot mix with the new
                // ones.
                FlowPathUtils.getTemplatePath(draft.cloudDraft.file, 0L)?.also { path ->
                    FileUtils.deleteAll(path)
                    FileUtils.unzip(draft.downPath, path)
                    val projectDraft = ProjectDraft.recoverDraftJson(path)
                    projectDraft.draft.author = FlowSdkInit.flowConfig.uuid
                    projectDraft.draft.updateTime = System.currentTimeMillis()
                    projectDraft.draft.cloudTime = System.currentTimeMillis()
                    projectDraft.saveDraftJson()
                    // The value returned by insertDraft is emitted and then handed to onClickFlow
                    // in collect, which runs in lifecycleScope rather than on IO.
                    emit(mBackupViewModel.insertDraft(projectDraft))
                }
            }
                .flowOn(Dispatchers.IO)
                .onStart { showLoading() }
                .onCompletion { hideLoading() }
                .catch { onToast(it.message ?: return@catch) }
                .collect {
                    mListener?.onClickFlow(it)
                }
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_draft
    }

    override fun downloadProgress(key: String, progress: Float) {
        // Progress for a key that is not tracked is ignored.
        mDownList[key]?.downloadProgress = progress

    }

    override fun downloadCompleted(key: String, filePath: String) {
        mDownList[key]?.let {
            it.downStatue = DownloadStatue.DOWN_SUCCESS
            mExampleAdapter.getCurrent()?.let { info ->
                val cacheKey = CommonUtils.getKey(info.networkData.id, info.networkData.file)
                // The draft opens only if the finished download belongs to the item the user last
                // checked; other items just change to downloaded.
                if (cacheKey == key) onSelectedDraft(info)
            }
            mDownList.remove(key)
            mExampleAdapter.refreshItem(key)
        } ?: run {
            mDownList.remove(key)
            mExampleAdapter.refreshItem(key)
        }
    }

    override fun downloadFail(key: String, msg: String) {
        mDownList[key]?.let {
            // failNum counts every failure of the same item across retries.
            it.failNum++
            it.downStatue = DownloadStatue.DOWN_FAIL
        }
        mDownList.remove(key)
        mExampleAdapter.refreshItem(key)
    }


    private fun downloadCategory(item: CategoryInfo) {
        context?.let { context ->
            val url = item.url
            val key = CommonUtils.getKey(item.networkData.id, url)
            // Nothing starts unless DownloadManager allows this item and key.
            if (DownloadManager.isCanDownload(
                    context, item, key
                )
            ) {
                item.downStatue = DownloadStatue.DOWN_ING
                // The item is registered before the transfer starts, so early callbacks find it.
                mDownList[key] = item
                mExampleAdapter.refreshItem(item)
                item.downPath?.let {
                    if (url.startsWith("asset://")) {
                        lifecycleScope.launch(Dispatchers.IO) {
                            CoreUtils.assetRes2File(context.assets, url.substring(8), it)
                            // The completion callback is posted back to the main thread because it
                            // updates the item and the adapter.
                            withContext(Dispatchers.Main) {
                                downloadCompleted(key, it)
                            }
                        }
                    } else {
                        DownloadManager.addDownload(
                            key,
                            url,
                            it,
                            this
                        ).start()
                    }
                }
            }
        }

    }

    /**
     * An item counts as downloaded if either its unzipped template folder or its downloaded
     * archive exists.
     */
    private fun isDownload(draft: CategoryInfo): Boolean {
        val templatePath = FlowPathUtils.getTemplatePath(draft.networkData.file, 0L)
        if (templatePath != null && templatePath.fileExists()) return true
        return draft.downPath?.let { it.fileExists() } ?: false
    }

    private fun draftNull() {
        mNotMedia?.let {
            it.visibility = View.VISIBLE
        } ?: kotlin.run {
            // A ViewStub can be inflated only once, so the inflated view is kept for later calls.
            mNotMedia = requireView().findViewById<ViewStub>(R.id.draftNone).inflate()
        }
        // The prompt text is rewritten on every empty or failed result, so it always shows the
        // latest message.
        requireView().findViewById<TextView>(R.id.tvPrompt)?.let { tv ->
            tv.text = mNullPrompt
        }


    }

    companion object {
        @JvmStatic
        fun newInstance(): ExampleFragment {
            // Takes no arguments and puts nothing in a bundle.
            return ExampleFragment()
        }
    }
}
