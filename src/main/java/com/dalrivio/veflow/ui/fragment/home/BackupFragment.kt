/*
 * Lists local drafts that can be uploaded and lets the user tick which ones to back up. Draft data
 * comes from an activity-scoped BackupViewModel. Its live data is filtered into BackupInfo items
 * shown by the adapter, and refresh starts the load. Pressing backup queues the selected drafts in
 * the view model and starts the upload, first asking whether to overwrite if any draft already has
 * a cloud id. Closing or leaving goes through the hosting context's OnDraftListener.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.common.utils.PathUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.BackupDraftAdapter
import com.dalrivio.veflow.viewmodel.BackupViewModel
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 备份素材
 */
class BackupFragment : BaseFragment() {
    private var mListener: OnDraftListener? = null
    private lateinit var mBackupDraftAdapter : BackupDraftAdapter
    /**
     * Scoped to the activity, so the upload list and data survive this fragment being closed while
     * the upload continues.
     */
    private val mBackupViewModel : BackupViewModel by lazy {
        ViewModelProvider(requireActivity())[BackupViewModel::class.java]
    }

    override fun init() {
        // The listener comes only from the host context. If the host does not implement
        // OnDraftListener, back falls through to the base behaviour.
        if(requireContext() is OnDraftListener){
            mListener = requireContext() as OnDraftListener
        }
        initDraft()
        requireView().findViewById<Button>(R.id.btnBackup).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val list = ArrayList<BackupInfo>()
                var isCover = false
                // Collects items that are ticked and pass isCancelCloud, marking each as waiting
                // to upload.
                for (i in mBackupDraftAdapter.data){
                    if(i.isSelected && i.draft.isCancelCloud()){
                        i.uploadStatue = UploadStatue.WAIT
                        list.add(i)
                        // One draft with an existing cloud id is enough to ask the overwrite
                        // question for the whole batch.
                        if(!isCover){
                            if(i.draft.cloudId != null){
                                isCover = true
                            }
                        }
                    }
                }
                // An empty selection only shows a toast. Otherwise the upload starts at once, or
                // after the dialog when an overwrite is possible, and the fragment asks to be
                // closed.
                if(list.size > 0){
                    if(isCover){
                        showDialog(list)
                    }else{
                        mBackupViewModel.setUploadList(list)
                        mBackupViewModel.startUpload()
                        mListener?.onCancel(this@BackupFragment)
                    }
                }else{
                    onToast(getString(R.string.flow_backup_selected))
                }
            }

        })
        // INVISIBLE rather than GONE, so the hidden export button still keeps its space in the
        // layout.
        requireView().findViewById<TextView>(R.id.btnExport).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // Keeps only drafts that pass isCancelCloud and that the view model says can be uploaded.
        // Each kept draft's size is computed by walking its local folder before the items are
        // handed to addDataList.
        mBackupViewModel.getDataLiveData().observe(this,object : Observer<List<Draft>>{
            override fun onChanged(list: List<Draft>?) {
                if(list != null){
                    val draftList = ArrayList<BackupInfo>()
                    for(draft in list){
                        if(draft.isCancelCloud() && mBackupViewModel.isCanUpload(draft)){
                            val info  = BackupInfo(draft)
                            info.totalSize = PathUtils.getFolderSize(File(draft.localpath)).toLong()
                            draftList.add(info)
                        }
                    }
                    mBackupViewModel.addDataList(draftList)
                }
                // The adapter is redrawn even when the list is null.
                mBackupDraftAdapter.notifyDataSetChanged()
            }

        })
        // Called after the observer is registered, so the loaded data reaches onChanged.
        mBackupViewModel.refresh()




    }

    private fun initDraft(){
        // The adapter is built over the view model's data list, so items added through addDataList
        // appear after notifyDataSetChanged.
        mBackupDraftAdapter = BackupDraftAdapter(mBackupViewModel.getDataList())
        com.dalrivio.common.helper.init(
            requireView().findViewById<RecyclerView>(R.id.rvDraft),
            mBackupDraftAdapter,
            requireContext(),
            1
        )
        mBackupDraftAdapter.addChildClickViewIds(R.id.cbSelected)
        // Tapping the checkbox flips the item's selection, which the backup button reads later.
        // The whole list is redrawn afterwards.
        mBackupDraftAdapter.setOnItemChildClickListener(OnItemChildClickListener{_, view, position->
            when(view.id){
                R.id.cbSelected->{
                    val info = mBackupDraftAdapter.getItem(position)
                    info.isSelected = !info.isSelected
                    mBackupDraftAdapter.notifyDataSetChanged()
                }

            }
        })
    }


    /**
     * The confirm button marks every queued item with update = true before uploading. The cancel
     * button uploads the same list without that flag. Both close the fragment afterwards.
     */
    private fun showDialog(list:List<BackupInfo>){
        OptionsDialog.create(
            requireContext(),
            getString(R.string.flow_upload_prompt_title),
            getString(R.string.flow_upload_prompt),
            getString(R.string.flow_upload_cover),
            getString(R.string.flow_upload_new),
            false, false,
            object : PopupDialogListener {
                override fun onDialogSure() {
                    for (i in list){
                        i.update = true
                    }
                    mBackupViewModel.setUploadList(list)
                    mBackupViewModel.startUpload()
                    mListener?.onCancel(this@BackupFragment)
                }

                override fun onDialogCancel() {
                    mBackupViewModel.setUploadList(list)
                    mBackupViewModel.startUpload()
                    mListener?.onCancel(this@BackupFragment)
                }
            }, null).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_backup
    }

    /**
     * With a host listener, closing is delegated to it and 0 is returned. Otherwise the base
     * fragment handles back.
     */
    override fun onBackPressed(): Int {
        if(mListener != null){
            mListener?.onCancel(this)
            return 0
        }
        return super<BaseFragment>.onBackPressed()
    }


    companion object {
        @JvmStatic
        fun newInstance(): BackupFragment {
            return BackupFragment()
        }
    }
}
