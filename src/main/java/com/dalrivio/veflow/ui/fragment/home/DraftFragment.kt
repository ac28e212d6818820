/*
 * Shows the user's drafts in a two-column staggered grid and runs the actions on them: open,
 * export, rename, delete, multi-select delete, backup and saving an example into a folder the user
 * picks. init builds the adapter on the list that HomeViewModel holds. The draftLiveData observer
 * then refills that list, updates the backup counter and notifies the adapter. Menu actions read
 * HomeViewModel.currentDraft, so a draft is made current before the menu opens. An example export
 * first zips the draft through BackupDraftHelper, then moveExample copies the zip and cover into
 * the chosen document tree.
 */
package com.dalrivio.veflow.ui.fragment.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.helper.BackupDraftHelper
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.ProjectDraftAdapter
import com.dalrivio.veflow.ui.contracts.OpenDocumentTreeContracts
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import com.dalrivio.veflow.widget.dialog.RenameDialog
import com.dalrivio.veflow.widget.dialog.SelectDialog
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Draft list
 */
class DraftFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = DraftFragment()
    }

    /**
     * Scoped to the activity, so the draft list and current draft are shared with the host and
     * with other fragments of that activity. Being lazy, it must first be read after the fragment
     * is attached, since requireActivity throws before that.
     */
    private val mHomeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    /**
     * Also activity-scoped; only its upload list size is read, to subtract uploads already queued
     * from the backup count.
     */
    private val mBackupViewModel: BackupViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BackupViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_draft

    /**
     * Both hold the layouts inflated from ViewStubs. Null means not yet inflated in the current
     * view, which is why onDestroyView resets them.
     */
    private var mBackupView: View? = null
    private var mNotMedia: View? = null
    /**
     * Text for the empty prompt, read by draftNull. It stays null until the end of init.
     */
    private var mNullPrompt: String? = null

    /**
     * Set only when the host context implements OnDraftListener. Otherwise every open, export and
     * backup request is silently dropped.
     */
    private var mListener: OnDraftListener? = null

    private var mSelectDialog: SelectDialog? = null
    private var mRenameDialog: RenameDialog? = null
    /**
     * Set in onDestroyView and cleared in init, so observer callbacks are ignored while no view
     * exists.
     */
    private var mIsDestroy = false

    /**
     * Registered in initRegisterContract, because the Activity Result API needs registration
     * before the fragment is started; it is launched later from menu option 4.
     */
    private lateinit var mCreateExample: ActivityResultLauncher<Uri?>


    override fun initRegisterContract() {
        mCreateExample = registerForActivityResult(OpenDocumentTreeContracts()) { intent ->
            intent?.data?.let { uri ->
                val takeFlags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // Only the read and write grant bits of the returned flags are kept. Persisting
                // them lets the tree URI stored by MMkvHelper be reused after a restart, so later
                // example saves skip the picker.
                try {
                    val context = requireContext()
                    context.contentResolver.takePersistableUriPermission(uri, takeFlags)
                    MMkvHelper.putCreatePermission(uri)
                    exportExample(uri)
                } catch (e: SecurityException) {
                    // Thrown when the grant cannot be persisted; the URI is then neither stored
                    // nor used.
                    onToast("Permission fail")
                }
            }
        }

    }


    /**
     * initDraft has to run before the observer is registered, because the observer calls
     * mDraftAdapter.
     */
    override fun init() {
        if (requireContext() is OnDraftListener) {
            mListener = requireContext() as OnDraftListener
        }
        // Reset because the same fragment instance can get a new view after onDestroyView set this
        // true.
        mIsDestroy = false
        initDraft()
        // This observer is tied to the view's lifecycle, and mIsDestroy also guards against
        // touching a view that is gone after onDestroyView.
        mHomeViewModel.draftLiveData.observe(viewLifecycleOwner) {
            if (!mIsDestroy) {
                if (it != null) {
                    // An empty list shows the prompt, hides the backup bar and forces the counter
                    // to 0 with the button disabled.
                    if (it.isEmpty()) {
                        draftNull()
                        mBackupView?.visibility = View.GONE
                        // setDraftList refills the one list the adapter holds, so the
                        // notifyDataSetChanged below shows it empty.
                        mHomeViewModel.setDraftList(mutableListOf())
                        requireView().findViewById<TextView>(R.id.tvBackup).text =
                            getString(R.string.flow_backup_num, 0)
                        requireView().findViewById<Button>(R.id.btnBackup).isEnabled = false
                    } else {
                        mNotMedia?.visibility = View.GONE
                        // The emitted list is copied into a new list before it is handed to the
                        // view model.
                        val arrayList = mutableListOf<Draft>()
                        arrayList.addAll(it)
                        mHomeViewModel.setDraftList(arrayList)

                        mBackupView?.visibility = View.VISIBLE
                        // Counts drafts whose isCancelCloud is true, then subtracts the uploads
                        // already listed. For example, 3 flagged and 1 upload gives 2, which
                        // enables the button. 5 flagged and 7 uploads gives -2, clamped to 0,
                        // which disables it.
                        var cloudNum = 0
                        arrayList.forEach { draft ->
                            if (draft.isCancelCloud()) {
                                cloudNum++
                            }
                        }
                        val backupNum = cloudNum - mBackupViewModel.getUploadList().size
                        val num = max(backupNum, 0)
                        requireView().findViewById<TextView>(R.id.tvBackup).text =
                            getString(R.string.flow_backup_num, num)

                        requireView().findViewById<Button>(R.id.btnBackup).isEnabled = num > 0
                    }
                } else {
                    // A null emission is handled like an empty list, except that the backup bar
                    // and counter are left as they were.
                    draftNull()
                    mHomeViewModel.setDraftList(mutableListOf())
                }
                // A full refresh, since the adapter's backing list may have been fully replaced.
                mDraftAdapter.notifyDataSetChanged()
            }
        }
        // A ViewStub can be inflated only once. Later inits on the same view just reshow the
        // layout, and a new view inflates its own stub.
        if (mBackupView == null) {
            mBackupView = requireView().findViewById<ViewStub>(R.id.backup).inflate()
        } else {
            mBackupView?.visibility = View.VISIBLE
        }
        // Starts at 0 and disabled until the observer computes a real count.
        requireView().findViewById<TextView>(R.id.tvBackup).text =
            getString(R.string.flow_backup_num, 0)
        requireView().findViewById<Button>(R.id.btnBackup).isEnabled = false
        requireView().findViewById<Button>(R.id.btnBackup).setOnClickListener {
            mListener?.onClickBackup()
        }

        // The selection is copied before it goes to deleteDraftList. Multi-choice ends and the
        // button hides even when nothing was selected.
        requireView().findViewById<FloatingActionButton>(R.id.btnDelete).setOnClickListener {
            if (mDraftAdapter.getMultipleList().size > 0) {
                val arrayList = mutableListOf<Draft>()
                arrayList.addAll(mDraftAdapter.getMultipleList())
                mHomeViewModel.deleteDraftList(arrayList)
            }
            mDraftAdapter.mMultipleChoice = false
            requireView().findViewById<FloatingActionButton>(R.id.btnDelete).visibility = View.GONE
        }
        mNullPrompt = getString(R.string.flow_draft_none)
        // Asks for a reload; the result reaches the adapter only through the draftLiveData
        // observer above.
        mHomeViewModel.freshDraft()
    }

    private lateinit var mDraftAdapter: ProjectDraftAdapter
    private fun initDraft() {
        // The adapter is built on the view model's own list, so list updates made by setDraftList
        // show after notifyDataSetChanged.
        mDraftAdapter = ProjectDraftAdapter(mHomeViewModel.getDraftList())
        requireView().findViewById<RecyclerView>(R.id.rvDraft).init(
            mDraftAdapter,
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        )

        mDraftAdapter.addChildClickViewIds(R.id.ivMore, R.id.btnChoice)
        // Only ivMore and btnChoice, registered above, reach this listener.
        mDraftAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mDraftAdapter.getItem(position) as Draft
            if (view.id == R.id.ivMore) {
                // The draft becomes current before the menu opens, because every menu action reads
                // currentDraft.
                mHomeViewModel.setCurrent(item)
                showMenuDialog()
            } else if (view.id == R.id.btnChoice) {
                // The delete button is visible only while the adapter's multiple list is non-empty
                // after this choice.
                mDraftAdapter.addChoice(item)
                requireView().findViewById<FloatingActionButton>(R.id.btnDelete).visibility =
                    if (mDraftAdapter.getMultipleList().size > 0) View.VISIBLE else View.GONE
            }
        }

        // In multi-choice mode a tap changes the selection; otherwise it makes the draft current
        // and asks the listener to open it by id.
        mDraftAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mDraftAdapter.getItem(position) as Draft
            if (mDraftAdapter.mMultipleChoice) {
                mDraftAdapter.addChoice(item)
                requireView().findViewById<FloatingActionButton>(R.id.btnDelete).visibility =
                    if (mDraftAdapter.getMultipleList().size > 0) View.VISIBLE else View.GONE
            } else {
                mHomeViewModel.setCurrent(item)
                onSelectedDraft(mDraftAdapter.getItem(position) as Draft)
            }
        }

        // A long press toggles multi-choice mode. Turning it on also picks the pressed draft and
        // shows the delete button. Returning true consumes the press.
        mDraftAdapter.setOnItemLongClickListener { adapter, view, position ->
            mDraftAdapter.mMultipleChoice = !mDraftAdapter.mMultipleChoice
            if (mDraftAdapter.mMultipleChoice) {
                val item = mDraftAdapter.getItem(position) as Draft
                mDraftAdapter.addChoice(item)
                requireView().findViewById<FloatingActionButton>(R.id.btnDelete).visibility =
                    View.VISIBLE
            }
            true
        }

    }

    /**
     * Select Draft
     */
    private fun onSelectedDraft(draft: Draft) {
        mListener?.onClickFlow(draft.id)
    }

    /**
     * Menu for the current draft
     */
    private fun showMenuDialog() {
        val context = requireContext()
        // Only one menu is shown at a time.
        if (mSelectDialog?.isShowing == true) {
            return
        }
        // Options are added in a fixed order, and onSelect maps indices to it: 0 export, 1 edit, 2
        // rename, 3 delete, 4 example.
        val list = mutableListOf<SelectDialog.SelectOption>()
        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_export)?.apply {
            // Bounds are set to the intrinsic size so each icon has a size when the dialog draws
            // it.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            list.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_export),
                    this
                )
            )
        }

        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_go)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            list.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_edit),
                    this
                )
            )
        }

        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_rename)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            list.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_rename),
                    this
                )
            )
        }

        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_delete)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            list.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_delete),
                    this
                )
            )
        }

        ContextCompat.getDrawable(context, R.drawable.flow_ic_home_example)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            list.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_example),
                    this
                )
            )
        }

        mSelectDialog = SelectDialog.Builder(context)
            .setOption(list)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setListener(object : SelectDialog.OnClickSelectListener {
                override fun onSelect(index: Int) {
                    // The menu closes before the chosen action runs, so a follow-up dialog or
                    // picker opens over the list.
                    mSelectDialog?.dismiss()
                    when (index) {
                        0 -> {
                            // Export
                            mListener?.onClickExport()
                        }
                        1 -> {
                            // Edit
                            val value = mHomeViewModel.currentDraft.value
                            if (value != null) {
                                onSelectedDraft(value)
                            }
                        }
                        2 -> {
                            // Rename
                            renameDialog()
                        }
                        3 -> {
                            // Delete
                            val value = mHomeViewModel.currentDraft.value
                            if (value != null) {
                                // The draft leaves the adapter right away, and deleteDraft then
                                // removes it from the view model's side.
                                mDraftAdapter.remove(value)
                                mHomeViewModel.deleteDraft(value)
                            }
                        }
                        4 -> {
                            // A stored tree URI is reused directly. Without one, the folder picker
                            // opens and its result comes back through the callback registered in
                            // initRegisterContract.
                            val savePermission = MMkvHelper.getCreateUri()
                            if (savePermission != null) {
                                exportExample(savePermission)
                            } else {
                                mCreateExample.launch(null)
                            }

                        }
                    }
                }
            }).create()
        mSelectDialog?.show()

    }

    /**
     * Rename
     */
    private fun renameDialog() {
        // Only one rename dialog at a time; it opens prefilled with the current draft's name.
        if (mRenameDialog?.isShowing == true) {
            return
        }
        val context = requireContext()
        mRenameDialog = RenameDialog.Builder(context)
            .setName(mHomeViewModel.currentDraft.value?.name)
            .setListener(object : RenameDialog.OnClickRenameListener {
                override fun changeName(name: String) {
                    mRenameDialog?.dismiss()
                    val value = mHomeViewModel.currentDraft.value
                    if (value != null) {
                        // The current draft is changed in place and then passed to updateDraft to
                        // be saved.
                        value.name = name
                        mHomeViewModel.updateDraft(value)
                    }
                }

                override fun cancel() {
                    mRenameDialog?.dismiss()
                }
            }).create()
        mRenameDialog?.show()
    }


    /**
     * 保存Example
     */
    private fun exportExample(uri: Uri) {
        // Nothing happens without a current draft. Both the success and failure callbacks hide the
        // loading view, and a failure message is shown only when non-null.
        val value = mHomeViewModel.currentDraft.value
        if (value != null) {
            showLoading()
            // lifecycleScope cancels the backup if the fragment is destroyed first.
            lifecycleScope.launch {
                BackupDraftHelper.backupDraft(value, { zipPath, coverPath ->
                    hideLoading()
                    moveExample(uri, value.name, zipPath, coverPath)
                }) { msg ->
                    hideLoading()
                    msg?.let { onToast(it) }
                }
            }
        }
    }

    internal fun moveExample(root: Uri, name: String, zipPath: String, coverPath: String) {
        val file = DocumentFile.fromTreeUri(requireContext(), root)
        if (file != null) {
            // The folder is named by the draft name's hashCode, which can be negative. For
            // example, "ab" gives 97*31+98 = 3105, so the folder is named "3105".
            val apply = file.createDirectory(name.hashCode().toString())
            apply?.apply {
                var success = false
                val zipFile = createFile("application/zip", "file.zip")
                val uri = zipFile?.uri
                // The cover is written only after the zip is written, and success needs both
                // writes.
                if (uri != null && FlowUtils.writeFile(requireContext(), zipPath, uri)) {
                    val coverFile = createFile("image/jpg", "cover.jpg")
                    val coverUri = coverFile?.uri
                    if (coverUri != null && FlowUtils.writeFile(
                            requireContext(),
                            coverPath,
                            coverUri
                        )
                    ) {
                        success = true
                    }
                }

                if (success) {
                    // 保存成功
                    val context = requireContext()
                    // this.uri is the new folder's URI. The toast shows its resolved path, or
                    // "Success" when no path can be resolved.
                    val absolutePath = UriUtils.getAbsolutePath(context, this.uri)
                    onToast(absolutePath ?: "Success")
                    return
                }
            }
        }
        // Reached when the tree, the folder or either file write fails.
        onToast("fail")
    }

    /**
     * Shows the empty-draft prompt
     */
    private fun draftNull() {
        // Inflates the empty prompt once per view and only reshows it afterwards.
        if (mNotMedia == null) {
            mNotMedia = requireView().findViewById<ViewStub>(R.id.draftNone).inflate()
        } else {
            mNotMedia?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvPrompt)?.text = mNullPrompt
    }

    /**
     * Leaves multiple choice first, if active
     */
    override fun onBackPressed(): Int {
        // Back first leaves multi-choice mode and hides the delete button, returning 0. Otherwise,
        // or before initDraft has run, BaseFragment handles it.
        if (::mDraftAdapter.isInitialized) {
            if (mDraftAdapter.mMultipleChoice) {
                mDraftAdapter.mMultipleChoice = false
                requireView().findViewById<FloatingActionButton>(R.id.btnDelete).visibility =
                    View.GONE
            } else {
                return super.onBackPressed()
            }
        } else {
            return super.onBackPressed()
        }
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These references belong to the destroyed view, so they are cleared for the next view to
        // inflate fresh stubs.
        mIsDestroy = true
        mBackupView = null
        mNotMedia = null
    }

}
