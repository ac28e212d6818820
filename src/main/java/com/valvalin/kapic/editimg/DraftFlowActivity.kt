/*
 * Shows saved drafts in a two-column staggered grid and lets the user open, export, rename or
 * delete each one. On init, every emission of the view model's draft LiveData is copied into the
 * view model's draft list, the empty-state view is shown or hidden, and the whole adapter is
 * redrawn. Tapping an item or its more button first stores that draft as the view model's current
 * draft, and the menu, rename and export paths read it back from there. Opening a draft launches
 * the id contract from FlowSdkInit, and when the SDK supplies no contract every launch is skipped.
 * After setup, a pending unfinished draft from the SDK prompts the user to resume it or discard
 * it.
 */
package com.valvalin.kapic.editimg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valvalin.kapic.R
import com.lannovo.demo.ui.adapter.FlowDraftAdapter
import com.lannovo.demo.ui.viewmodel.FlowDraftViewModel
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkExportCallBack
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.widget.dialog.RenameDialog
import com.dalrivio.veflow.widget.dialog.SelectDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DraftFlowActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newInstance(context: Context): Intent {
            val intent = Intent(context, DraftFlowActivity::class.java)
            return intent
        }
    }

    private lateinit var mDraftAdapter: FlowDraftAdapter

    /**
     * Takes a draft id as input and stays null when getDraftIdContracts() returns null. Every
     * launch goes through ?., so opening a draft then does nothing.
     */
    private var mFlowIDContracts: ActivityResultLauncher<Long>? = null

    /**
     * Null until the first empty result inflates the stub. After that the same view is only shown
     * or hidden.
     */
    private var mNotMedia: View? = null

    /**
     * Fetched on first use and scoped to this activity through ViewModelProvider(this).
     */
    private val mDraftViewModel: FlowDraftViewModel by lazy {
        ViewModelProvider(this).get(FlowDraftViewModel::class.java)
    }

    /**
     * Both references are kept so that a second tap while a dialog is showing is ignored instead
     * of opening another one.
     */
    private var mRenameDialog: RenameDialog? = null
    private var mSelectDialog: SelectDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setImmersiveStatusBar(this, true)
        super.onCreate(savedInstanceState)
    }

    override fun initRegisterContract() {
        // Any non-null result returned from the editor is shown as a toast.
        FlowSdkInit.getDraftIdContracts()?.let {
            mFlowIDContracts =
                registerForActivityResult(it) { result ->
                    result?.let {
                        onToast(it)
                    }
                }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_draft_flow
    }

    override fun init() {
        initView()

        // A null emission and an empty emission take the same path: the empty state is shown and
        // the list is cleared. A non-empty emission, for example three drafts, hides the empty
        // view and stores a fresh copy of those three drafts.
        mDraftViewModel.draftLiveData.observe(this) {
            if (it != null) {
                if (it.isNullOrEmpty()) {
                    draftNull()
                    mDraftViewModel.setDraftList(mutableListOf())
                } else {
                    mNotMedia?.visibility = View.GONE
                    var tempList = mutableListOf<Draft>()
                    tempList.addAll(it)
                    mDraftViewModel.setDraftList(tempList)
                }
            } else {
                draftNull()
                mDraftViewModel.setDraftList(mutableListOf())
            }
            // Every item is redrawn on each emission, however little changed.
            mDraftAdapter.notifyDataSetChanged()
        }

        // Drafts are reloaded only when the list is empty, so a ViewModel that already holds
        // drafts, such as one kept across a configuration change, is not refreshed again.
        if (mDraftViewModel.getDraftList().size <= 0) {
            mDraftViewModel.freshDraft()
        }
        // 处理未完成草稿
        undoneDraft()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        mDraftAdapter = FlowDraftAdapter(mDraftViewModel.getDraftList())
        val rv = findViewById<RecyclerView>(R.id.rvDraft)
        rv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv.adapter = mDraftAdapter

        mDraftAdapter.addChildClickViewIds(R.id.ivMore)
        // The menu actions read currentDraft rather than the position, so setCurrent must run
        // before showMenuDialog.
        mDraftAdapter.setOnItemChildClickListener { _, _, i ->
            mDraftViewModel.setCurrent(mDraftAdapter.getItem(i))
            showMenuDialog()
        }

        // A tap on the whole item records the draft as current and opens it in the editor by its
        // id.
        mDraftAdapter.setOnItemClickListener { _, _, i ->
            mDraftViewModel.setCurrent(mDraftAdapter.getItem(i))
            onSelectedDraft(mDraftAdapter.getItem(i))
        }
    }

    /**
     * 是否有未完成的草稿
     */
    private fun undoneDraft() {
        // A value of -1 or lower means there is no pending draft, and any id from 0 upward
        // triggers the prompt.
        val undoneDraftId = FlowSdkInit.undoneDraft()
        if (undoneDraftId > -1) {
            OptionsDialog.create(
                this,
                getString(R.string.flow_continue_edit),
                getString(R.string.flow_continue_edit_prompt),
                getString(R.string.flow_give_on),
                getString(R.string.flow_give_up),
                true,
                true,
                object : PopupDialogListener {
                    // Resuming launches the editor with the pending id, while cancelling asks the
                    // SDK to drop that draft.
                    override fun onDialogSure() {
                        mFlowIDContracts?.launch(undoneDraftId)
                    }

                    override fun onDialogCancel() {
                        FlowSdkInit.cancelUndoneDraft()
                    }
                },
                null
            ).show()
        }
    }

    private fun onSelectedDraft(draft: Draft) {
        mFlowIDContracts?.launch(draft.id)
    }

    /**
     * 导出草稿
     */
    private fun exportDraft() {
        // Uses the draft last chosen by an item tap or the more button, and does nothing when none
        // was chosen.
        val draft = mDraftViewModel.currentDraft.value
        draft?.let {
            // 启动协程
            lifecycleScope.launch(Dispatchers.IO) {
                FlowSdkInit.exportDraft(
                    this@DraftFlowActivity,
                    draft,
                    true,
                    object : FlowSdkExportCallBack {
                        override fun onSuccess(path: String) {
                            onToast(path)
                        }

                        override fun onFail(msg: String) {
                            onToast(msg)
                        }
                    }
                )
            }
        }
    }

    private fun showMenuDialog() {
        if (mSelectDialog?.isShowing == true) return
        // The order in which options are added defines the indices handled in onSelect: export is
        // 0, edit is 1, rename is 2 and delete is 3. An option is added only when its drawable
        // loads.
        val options: MutableList<SelectDialog.SelectOption> = ArrayList()
        ContextCompat.getDrawable(this, R.drawable.flow_ic_home_export)?.apply {
            // Bounds are set to the drawable's intrinsic size, since a Drawable with empty bounds
            // draws nothing.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_export),
                    this
                )
            )
        }
        ContextCompat.getDrawable(this, R.drawable.flow_ic_home_go)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_edit),
                    this
                )
            )
        }
        ContextCompat.getDrawable(this, R.drawable.flow_ic_home_rename)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_rename),
                    this
                )
            )
        }
        ContextCompat.getDrawable(this, R.drawable.flow_ic_home_delete)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            options.add(
                SelectDialog.SelectOption(
                    getString(R.string.flow_menu_delete),
                    this
                )
            )
        }

        mSelectDialog = SelectDialog.Builder(this)
            .setOption(options)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setListener(object : SelectDialog.OnClickSelectListener {
                override fun onSelect(index: Int) {
                    // The menu is dismissed before the chosen action runs, so the rename dialog
                    // opens without the menu behind it.
                    mSelectDialog?.dismiss()
                    when (index) {
                        0 -> {
                            // 导出
                            exportDraft()
                        }

                        1 -> {
                            // 编辑
                            val draft = mDraftViewModel.currentDraft.value
                            draft?.let {
                                onSelectedDraft(it)
                            }
                        }

                        2 -> {
                            // 重命名
                            renameDialog()
                        }

                        3 -> {
                            // 删除
                            val draft = mDraftViewModel.currentDraft.value
                            draft?.let {
                                // The item is removed from the grid at once, and then the view
                                // model is asked to delete the stored draft.
                                mDraftAdapter.remove(it)
                                mDraftViewModel.deleteDraft(draft)
                            }
                        }
                    }
                }
            })
            .create()
        mSelectDialog?.show()
    }

    /**
     * 重命名弹窗
     */
    private fun renameDialog() {
        if (mRenameDialog?.isShowing == true) return
        mRenameDialog = RenameDialog.Builder(this)
            .setName(mDraftViewModel.currentDraft.value?.name)
            .setListener(
                object : RenameDialog.OnClickRenameListener {
                    override fun changeName(name: String) {
                        mRenameDialog?.dismiss()
                        // 重命名
                        val draft = mDraftViewModel.currentDraft.value
                        draft?.let {
                            // The Draft object is changed in place and then passed to updateDraft
                            // to be saved.
                            it.name = name
                            mDraftViewModel.updateDraft(it)
                        }
                    }

                    override fun cancel() {
                        mRenameDialog?.dismiss()
                    }
                }
            )
            .create()
        mRenameDialog?.show()
    }

    private fun draftNull() {
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls only
        // make it visible again. The prompt text is set once, right after inflation.
        if (mNotMedia == null) {
            mNotMedia = findViewById<ViewStub>(R.id.draftNone).inflate()
            findViewById<TextView>(R.id.tvPrompt).text = getString(R.string.flow_draft_none)
        } else {
            mNotMedia?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
