/*
 * Shows the upload queue held by BackupViewModel in a list and follows live upload progress. init
 * wires the close button, builds the adapter over the view model's own list, then observes
 * uploadProgressLiveData: a non-null info moves the LineProView bar and redraws that item, while
 * null hides the bar, redraws every row and shows an empty state once the queue is empty. Tapping
 * a row's status icon either removes the item or retries it, depending on its UploadStatue. The
 * observer is bound to the fragment's lifecycle, which outlives its view, so mIsOnDestroy makes it
 * skip events once the view is destroyed.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.UploadAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.LineProView

/**
 * 上传列表
 */
class UploadFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): UploadFragment {
            return UploadFragment()
        }
    }

    val mHomeViewModel by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel::class.java) }
    val mBackupViewModel by lazy { ViewModelProvider(requireActivity()).get(BackupViewModel::class.java) }
    private var mUploadAdapter: UploadAdapter? = null
    private var mIsOnDestroy = false
    private var mNotMedia: View? = null//空白状态

    private var mListener: OnDraftListener? = null

    override fun init() {
        // Only a host context that implements OnDraftListener receives the back event; otherwise
        // mListener stays null and onBackPressed falls through to the base class.
        if (requireContext() is OnDraftListener)
            mListener = requireContext() as OnDraftListener
        // Reset so progress events are handled again whenever init runs after onDestroyView set
        // the flag.
        mIsOnDestroy = false
        initView()
        initDraft()

        mBackupViewModel.uploadProgressLiveData.observe(this, {
            if (mIsOnDestroy) {
                return@observe
            }
            // A non-null info carries progress for one upload; null is handled as no active
            // upload.
            it?.let { info ->
                requireView().findViewById<LineProView>(R.id.progress).visibility = View.VISIBLE
                // Max and progress come straight from the info, e.g. totalSize 200 and progress 50
                // set the bar to 50 of 200.
                requireView().findViewById<LineProView>(R.id.progress).setMaxProgress(info.totalSize.toDouble())
                requireView().findViewById<LineProView>(R.id.progress).setProgress(info.progress.toDouble())
                mUploadAdapter?.refreshItem(info)
            } ?: run {
                requireView().findViewById<LineProView>(R.id.progress).visibility = View.INVISIBLE
                mUploadAdapter?.notifyDataSetChanged()
                // The empty state is checked only on the null branch, after the list has been
                // redrawn.
                if (mBackupViewModel.getUploadList().size <= 0) {
                    draftNull()
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.btnExport).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The adapter is handed mBackupViewModel.getUploadList() itself, so later notifyDataSetChanged
     * calls show whatever the view model has changed in that list.
     */
    private fun initDraft() {
        mUploadAdapter = UploadAdapter(mBackupViewModel.getUploadList())
        mUploadAdapter!!.run {
            requireView().findViewById<RecyclerView>(R.id.rvDraft).init(this, requireContext(), 1)
            // Clicks on ivStatue reach the child click listener below only because the id is
            // registered here.
            addChildClickViewIds(R.id.ivStatue)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivStatue) {
                    val item = getItem(position)
                    // WAIT or FAIL_AGAIN removes the item and refreshes the home drafts; FAIL
                    // becomes FAIL_AGAIN with one more failNum and restarts uploading, so a second
                    // tap on a retried item deletes it.
                    if (item.uploadStatue == UploadStatue.WAIT || item.uploadStatue == UploadStatue.FAIL_AGAIN) {
                        mBackupViewModel.deleteUpload(item)
                        mHomeViewModel.freshDraft()
                    } else if (item.uploadStatue == UploadStatue.FAIL) {
                        item.uploadStatue = UploadStatue.FAIL_AGAIN
                        item.failNum += 1
                        mBackupViewModel.startUpload()
                    }
                    // Runs for every status, including those neither branch changes.
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun draftNull() {
        // A ViewStub inflates only once, so the first empty event inflates it and keeps the view,
        // and later ones just make it visible again.
        if (mNotMedia == null) {
            mNotMedia = requireView().findViewById<ViewStub>(R.id.draftNone).inflate()
            requireView().findViewById<TextView>(R.id.tvPrompt)?.text =
                getString(R.string.flow_draft_upload_none)
        } else {
            mNotMedia?.visibility = View.VISIBLE
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_upload
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mIsOnDestroy = true
        // Dropped with the view so the next view inflates its own stub instead of toggling one
        // from the old hierarchy.
        mNotMedia = null
    }

    override fun onBackPressed(): Int {
        mListener?.run {
            onCancel(this@UploadFragment)
            // 0 is returned when the listener has taken the back event.
            return 0
        }
        return super.onBackPressed()
    }

}
