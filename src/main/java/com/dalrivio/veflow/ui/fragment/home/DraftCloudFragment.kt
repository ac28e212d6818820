/*
 * Shows the user's cloud-stored drafts in a pull-to-refresh list, downloads the one the user
 * picks, and passes the parsed result to the hosting activity. Results from BackupViewModel's
 * cloud-draft LiveData go through the observer set up in init. That observer marks drafts whose
 * files already exist as downloaded, stores the list back in both view models and redraws the
 * adapter. Tapping an item either parses a downloaded draft or starts a download. Each download is
 * tracked in mDownList by its key, so the DownloadListener callbacks can find the item, and a
 * completed download is parsed straight away. The empty-state view is inflated from a ViewStub on
 * first use and only shown or hidden after that.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.init
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.BackupDraftHelper
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.R
import com.dalrivio.veflow.ui.adapter.CloudDraftAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.fileExists
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.dialog.SelectDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @description :云端草稿
 */
class DraftCloudFragment : BaseFragment(), DownLoadHelper.DownloadListener {

    /**
     * Both view models are obtained from the hosting activity, so every request for them within
     * that activity returns the same instance, and the cached draft list outlives this fragment's
     * view.
     */
    private val mHomeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            HomeViewModel::class.java
        )
    }
    private val mBackupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            BackupViewModel::class.java
        )
    }
    private lateinit var mCloudDraftAdapter: CloudDraftAdapter
    /**
     * This value is read once when the fragment is built; init and delete use it, while the swipe
     * listener reads FlowSdkInit.flowConfig again on each refresh.
     */
    private var mFlowConfig = FlowSdkInit.flowConfig
    /**
     * Holds the inflated empty-state view; it stays null until draftNull first runs.
     */
    private var mNotMedia: View? = null
    /**
     * Holds the text for the empty-state prompt, and must be set before draftNull is called.
     */
    private var mNullPrompt: String? = null
    private var mListener: OnDraftListener? = null

    //下载列表
    private val mDownList = mutableMapOf<String, DraftCloudInfo>()
    /**
     * Kept so that showMenuDialog can refuse to open a second menu while one is already showing.
     */
    private var mSelectDialog: SelectDialog? = null

    companion object {
        @JvmStatic
        fun newInstance() = DraftCloudFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_draft_cloud
    }

    /**
     * initView and initDraft need the inflated view. The empty state is shown at once and later
     * hidden by the observer when a non-empty list arrives. A fetch starts only when the cached
     * list is empty, so a recreated view reuses the drafts already loaded.
     */
    override fun init() {
        // If the host does not implement OnDraftListener, mListener stays null and parsed drafts
        // are not passed on.
        if (requireContext() is OnDraftListener) {
            mListener = requireContext() as OnDraftListener
        }
        initView()
        initDraft()
        mNullPrompt = getString(R.string.flow_draft_cloud_none)
        draftNull()
        //拉取数据回调
        mBackupViewModel.getCloudDraftLiveData().observe(viewLifecycleOwner) {
            // The refresh spinner stops on every result, whether it succeeded or failed.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            if (it.isSuccess) {
                val list = it.getOrNull()
                if (list != null) {
                    val originList = mutableListOf<DraftCloudInfo>()
                    for (cloudDraft in list) {
                        // For example, a draft whose template folder or downPath is already on
                        // disk shows as DOWN_SUCCESS straight away, so a tap parses it instead of
                        // downloading again.
                        if (isDownload(cloudDraft)) {
                            cloudDraft.downStatue = DownloadStatue.DOWN_SUCCESS
                        }
                        originList.add(cloudDraft)
                    }
                    //更新列表
                    mHomeViewModel.updateCloud(originList)
                    mBackupViewModel.setCloudDraftList(originList)
                    mCloudDraftAdapter.notifyDataSetChanged()
                    // A non-empty list hides the empty view; an empty one shows the standard "no
                    // cloud drafts" prompt again.
                    if (originList.size > 0) {
                        mNotMedia?.visibility = View.GONE
                    } else {
                        mNullPrompt = getString(R.string.flow_draft_cloud_none)
                        draftNull()
                    }
                } else {
                    // A successful result that holds a null list is shown as the error message, or
                    // as the result's string form if there is none.
                    mNullPrompt = it.exceptionOrNull()?.message ?: it.toString()
                    draftNull()
                }
            } else {
                mNullPrompt = it.exceptionOrNull()?.message ?: it.toString()
                draftNull()
            }
        }
        if (mBackupViewModel.getCloudDraftList().size <= 0) {
            mBackupViewModel.freshCloud(mFlowConfig.uuid)
        }
    }

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)
            .setOnRefreshListener {
                mBackupViewModel.freshCloud(FlowSdkInit.flowConfig.uuid)
            }
    }


    private fun initDraft() {
        // The adapter is built over the view model's cached list, so drafts loaded earlier appear
        // before any refresh.
        mCloudDraftAdapter = CloudDraftAdapter(mBackupViewModel.getCloudDraftList())
        requireView().findViewById<RecyclerView>(R.id.rvDraft).init(mCloudDraftAdapter, requireContext(), 1)
        mCloudDraftAdapter.addChildClickViewIds(R.id.btnMore)
        mCloudDraftAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btnMore) {
                showMenuDialog(mCloudDraftAdapter.data[position])
            }
        }
        mCloudDraftAdapter.setOnItemClickListener { adapter, view, position ->
            val cloudDraftInfo = mCloudDraftAdapter.data[position]
            // A draft is parsed only when its file exists and its status is DOWN_SUCCESS; any
            // other case, including a failed or half-done download, starts a new download.
            if (cloudDraftInfo.downPath?.fileExists() == true
                && cloudDraftInfo.downStatue == DownloadStatue.DOWN_SUCCESS
            ) {
                parsing(cloudDraftInfo)
            } else {
                downloadDraft(cloudDraftInfo)
            }
        }
    }

    /**
     * 已下载的视为已经解析
     */
    private fun isDownload(draft: DraftCloudInfo): Boolean {
        // Returns true if either the template path worked out from the title and the parsed update
        // time exists, or the downloaded file exists.
        FlowPathUtils.getTemplatePath(
            draft.cloudDraft.title,
            FlowUtils.dateToLong(draft.cloudDraft.updatetime)
        )?.let {
            if (it.fileExists()) {
                return true
            }
        }
        if (draft.downPath?.fileExists() == true) {
            return true
        }
        return false
    }


    private fun parsing(draft: DraftCloudInfo) {
        showLoading()
        // Path checks and parsing run on the IO dispatcher. If no template path can be worked out,
        // nothing further happens.
        lifecycleScope.launch(Dispatchers.IO) {
            FlowPathUtils.getTemplatePath(
                draft.cloudDraft.title,
                FlowUtils.dateToLong(draft.cloudDraft.updatetime)
            )?.let { templatePath ->
                draft.downPath?.let {
                    // On success, the parsed result goes to the host through onClickFlow; on
                    // failure, the message is toasted only when it is non-null.
                    BackupDraftHelper.draftParsing(
                        it, templatePath, draft.cloudDraft.ubid,
                        {
                            hideLoading()
                            mListener?.onClickFlow(it)
                        },
                        {
                            hideLoading()
                            it?.let {
                                onToast(it)
                            }
                        })
                } ?: let {
                    hideLoading()
                    onToast("path is null")
                }
            }
        }
    }

    private fun showMenuDialog(info: DraftCloudInfo) {
        val context = requireContext()
        // An already visible menu blocks a second one, so a double tap cannot stack dialogs.
        mSelectDialog?.run {
            if (isShowing) {
                return
            }
        }
        val options = ArrayList<SelectDialog.SelectOption>()
        // A freshly loaded drawable has empty bounds, so its natural size is set before it is
        // handed to the option.
        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_delete)?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_delete),
                    it
                )
            )
        }
        ContextCompat.getDrawable(context, R.drawable.flow_ic_draft_upload)?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_down),
                    it
                )
            )
        }
        mSelectDialog = SelectDialog.Builder(context)
            .setOption(options)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setListener(object : SelectDialog.OnClickSelectListener {
                override fun onSelect(index: Int) {
                    mSelectDialog?.dismiss()
                    // The indices follow the order in which the options were added: delete first,
                    // then re-download.
                    when (index) {
                        0 -> {
                            mBackupViewModel.deleteCloudDraft(mFlowConfig.uuid, info.cloudDraft.ubid)
                                .observe(this@DraftCloudFragment) {
                                    if (it.isSuccess) {
                                        mCloudDraftAdapter.remove(info)
                                        if (mCloudDraftAdapter.data.size <= 0) {
                                            draftNull()
                                        }
                                        //更新列表
                                        mHomeViewModel.updateCloud(mCloudDraftAdapter.data)
                                    } else {
                                        onToast(getString(R.string.flow_cloud_draft_delete_error))
                                    }
                                }
                        }

                        1 -> {
                            //重新下载
                            FileUtils.deleteAll(info.downPath)
                            downloadDraft(info)
                        }
                    }
                }
            })
            .create()
        mSelectDialog?.show()
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and later calls just
     * make the kept view visible again; the prompt text is refreshed each time.
     */
    fun draftNull() {
        if (mNotMedia == null) {
            mNotMedia = requireView().findViewById<ViewStub>(R.id.draftNone).inflate()
        } else {
            mNotMedia?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvPrompt)?.let {
            it.text = mNullPrompt
        }
    }

    fun downloadDraft(info: DraftCloudInfo) {
        val url = info.url
        // The key combines the draft id and the URL and links the DownloadListener callbacks back
        // to this item through mDownList.
        val key = CommonUtils.getKey(info.cloudDraft.ubid, url)
        if (DownloadManager.isCanDownload(requireContext(), info, key)) {
            // The item is marked as downloading and redrawn before the transfer starts, so the
            // list shows progress state at once.
            info.downStatue = DownloadStatue.DOWN_ING
            mCloudDraftAdapter.refreshItem(info)
            mDownList[key] = info
            info.downPath?.let { filePath ->
                if (url.startsWith("asset://")) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        val manager = requireContext().assets
                        CoreUtils.assetRes2File(manager, url.substring(8), filePath)
                        // The copy runs on IO, then completion switches back to Main to reach the
                        // same path as a network download.
                        withContext(Dispatchers.Main) {
                            downloadCompleted(key, filePath)
                        }
                    }
                } else {
                    // Passing this fragment as the listener routes progress, completion and
                    // failure back to the overrides below.
                    DownloadManager.addDownload(key, url, filePath, this).start()
                }
            }
        }
    }

    override fun downloadProgress(key: String, progress: Float) {
        // Progress is only stored on the item; this method does not refresh the adapter.
        var info = mDownList[key]
        info?.run {
            info.downloadProgress = progress
        }
    }

    /**
     * A finished download is marked DOWN_SUCCESS and parsed right away. Either way its key is
     * removed from mDownList and the matching row is refreshed.
     */
    override fun downloadCompleted(key: String, filePath: String) {
        val info = mDownList[key]
        info?.let {
            info.downStatue = DownloadStatue.DOWN_SUCCESS

            parsing(info)

            //下载完成后移除列表
            mDownList.remove(key)
            mCloudDraftAdapter.refreshItem(key)
        } ?: let {
            //下载完成后移除列表
            mDownList.remove(key)
            mCloudDraftAdapter.refreshItem(key)
        }
    }

    /**
     * A failure adds one to failNum and sets DOWN_FAIL, then drops the key so that a later tap can
     * start a new download.
     */
    override fun downloadFail(key: String, msg: String) {
        //下载失败
        val info = mDownList[key]
        info?.let {
            info.failNum += 1
            info.downStatue = DownloadStatue.DOWN_FAIL
        }
        //下载完成后移除列表
        mDownList.remove(key)
        //失败的重置下载状态
        mCloudDraftAdapter.refreshItem(key)
    }

}
