/*
 * Runs the home screen: a ViewPager2 whose pages can only be changed by buttons, plus an overlay
 * container in which settings, upload or backup fragments are shown. Importing goes in two steps:
 * the album contract returns a media path, the path contract turns it into a draft id, and the id
 * contract opens that draft in the editor. Uploads form a loop: BackupViewModel's uploadLiveData
 * starts UploadDraftHelper, and the helper's progress feeds back into the view model, with null
 * meaning the upload ended. Every page index moves up by one when MMkvHelper.isShowExample() is
 * true, because the example page then takes index 0.
 */
package com.dalrivio.veflow.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.listener.PopupDialogListener
import com.dalrivio.common.ui.dialog.OptionsDialog
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.ExportHelper
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.helper.UploadDraftHelper
import com.dalrivio.veflow.listener.OnDraftListener
import com.dalrivio.veflow.ui.adapter.HomePagerAdapter
import com.dalrivio.veflow.ui.fragment.home.BackupFragment
import com.dalrivio.veflow.ui.fragment.home.SettingFragment
import com.dalrivio.veflow.ui.fragment.home.UploadFragment
import com.dalrivio.veflow.viewmodel.BackupViewModel
import com.dalrivio.veflow.viewmodel.HomeViewModel
import androidx.viewpager2.widget.ViewPager2
import android.widget.FrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also receives the OnDraftListener callbacks (onCancel, onClickFlow, onClickBackup,
 * onClickExport) and sends each one to the overlay, the editor or the export code.
 */
class HomeActivity : BaseExportActivity(), OnDraftListener
{
    private val viewpager by lazy { findViewById<ViewPager2>(R.id.viewpager) }
    private val fragmentContainer by lazy { findViewById<View>(R.id.fragmentContainer) }
    private val topFragment by lazy { findViewById<FrameLayout>(R.id.topFragment) }
    // ViewModelProvider(this) scopes both view models to this activity; lazy creates each one the
    // first time it is used.
    private val mHomeViewModel by lazy { ViewModelProvider(this)[HomeViewModel::class.java] }
    private val mBackupViewModel by lazy { ViewModelProvider(this)[BackupViewModel::class.java] }
    
    // The three launchers stay null until initRegisterContract runs, and every launch uses ?., so
    // an earlier launch does nothing.
    private var mFlowPathContracts : ActivityResultLauncher<String>? = null
    private var mFlowIDContracts : ActivityResultLauncher<Long>? = null
    // Stays null when SdkHelper.getAlbumContracts() returns null, and btnAdd then does nothing.
    private var mAlbumContracts : ActivityResultLauncher<Void>? = null
    
    private lateinit var mHomePagerAdapter : HomePagerAdapter
    
    // Compared with == in changeMenuFragment, so only passing the same fragment again is ignored.
    private var mCurrentFragment : BaseFragment? = null
    
    private val mUploadHelper = UploadDraftHelper(this)
    
    // True until the first draft list arrives, so the automatic jump to the draft page happens at
    // most once.
    private var mIsInit : Boolean = true
    
    override fun getLayoutId() = R.layout.flow_activity_home
    
    override fun init()
    {
        // Registered as an observer so the upload helper follows this activity's lifecycle.
        lifecycle.addObserver(mUploadHelper)
        
        // The views and the pager adapter must be set up before undoneDraft, because confirming
        // its dialog calls onClickFlowId, which moves the pager.
        initView()
        initPager()
        
        /**检查未完成任务*/
        undoneDraft()
        
        /**监听开始上传，以此触发上传*/
        mBackupViewModel.uploadLiveData.observe(this)
        {
            mUploadHelper.startUpload(mBackupViewModel.getUploadList())
            // The upload button shows only while the upload list has at least one entry.
            findViewById<ImageView>(R.id.btnUpload).visibility =
                if (mBackupViewModel.getUploadList().size > 0) View.VISIBLE else View.GONE
        }
        
        mUploadHelper.progress.observe(this)
        {
            // A non-null value is live progress; null means the upload ended, so the button, the
            // local drafts, the cloud list for the configured uuid and the progress display are
            // all refreshed.
            if (it != null)
                mBackupViewModel.refreshProgress(it)
            else
            {
                findViewById<ImageView>(R.id.btnUpload).visibility =
                    if (mBackupViewModel.getUploadList().size > 0) View.VISIBLE else View.GONE
                
                mHomeViewModel.freshDraft()
                mBackupViewModel.freshCloud(FlowSdkInit.flowConfig.uuid)
                mBackupViewModel.refreshProgress()
            }
        }
        
        mHomeViewModel.draftLiveData.observe(this)
        {
            if (mIsInit)
            {
                mIsInit = false
                /**跳转草稿*/
                if (it.isNullOrEmpty().not())
                {
                    // The draft page is at index 1 when the example page is shown, otherwise at 0.
                    if (MMkvHelper.isShowExample())
                        viewpager.setCurrentItem(1, false)
                    else
                        viewpager.setCurrentItem(0, false)
                }
            }
        }
    }
    
    override fun initRegisterContract()
    {
        mFlowPathContracts =
            registerForActivityResult(FlowPathContracts())
            {
                // A null result is ignored. A positive id opens the editor, and zero or a negative
                // id shows the unknown-error toast.
                if (it != null)
                {
                    if (it > 0)
                        onClickFlowId(it)
                    else
                        onToast(getString(R.string.flow_unknown_error))
                }
            }
        
        mFlowIDContracts =
            registerForActivityResult(FlowIDContracts())
            { error ->
                if (error != null)
                {
                    // A non-null result is an error message from the editor and is shown as a
                    // toast.
                    onToast(error)
                }
            }
        
        SdkHelper.getAlbumContracts()?.let {
            mAlbumContracts =
                registerForActivityResult(it)
                {
                    // Only the first returned path is imported; a null or empty list does nothing.
                    if (it != null && it.size > 0)
                    {
                        onClickFlowPath(it[0])
                    }
                }
        }
    }
    
    private fun initView()
    {
        findViewById<TextView>(R.id.btnAdd).setOnClickListener()
        {
            mAlbumContracts?.launch(null)
        }
        
        findViewById<TextView>(R.id.btnExample).setOnClickListener()
        {
            viewpager.setCurrentItem(0, false)
        }
        
        if (MMkvHelper.isShowExample().not())
        {
            // With no example page, its entry button is hidden, to match the shifted page indices.
            findViewById<RelativeLayout>(R.id.llExample).visibility = View.GONE
        }
        
        findViewById<TextView>(R.id.btnDraft).setOnClickListener()
        {
            if (MMkvHelper.isShowExample())
                viewpager.setCurrentItem(1, false)
            else
                viewpager.setCurrentItem(0, false)
        }
        
        findViewById<TextView>(R.id.btnCloudDraft).setOnClickListener()
        {
            if (MMkvHelper.isShowExample())
                // The cloud draft page is at index 2 with the example page and at 1 without it.
                viewpager.setCurrentItem(2, false)
            else
                viewpager.setCurrentItem(1, false)
        }
        
        findViewById<ImageView>(R.id.btnSetting).setOnClickListener()
        {
            changeMenuFragment(SettingFragment.newInstance())
        }
        
        findViewById<ImageView>(R.id.btnUpload).setOnClickListener()
        {
            changeMenuFragment(UploadFragment.newInstance())
        }
    }
    
    private fun initPager()
    {
        mHomePagerAdapter = HomePagerAdapter(supportFragmentManager, lifecycle)
        viewpager.adapter = mHomePagerAdapter
        // Keeps up to two pages on each side of the current one alive. With user input disabled,
        // swiping does nothing, so pages change only through the buttons and code above.
        viewpager.offscreenPageLimit = 2
        viewpager.isUserInputEnabled = false
    }
    
    /**导入时*/
    private fun onClickFlowPath(path : String)
    {
        mFlowPathContracts?.launch(path)
    }
    
    /**点击编辑时*/
    private fun onClickFlowId(flowDraftId : Long)
    {
        mFlowIDContracts?.launch(flowDraftId)
        
        // After the editor is launched, the pager moves to the draft page.
        viewpager.setCurrentItem(if (MMkvHelper.isShowExample()) 1 else 0, false)
    }
    
    /**导出*/
    override fun exportVideo(info : ExportConfig)
    {
        // With no current draft, export returns silently.
        val draft = mHomeViewModel.currentDraft.value ?: return
        
        // The draft JSON is recovered and restored on the IO dispatcher. Export then switches to
        // the main thread, where only exceptions from building or running ExportHelper are turned
        // into a toast.
        lifecycleScope.launch(Dispatchers.IO)
        {
            val projectDraft = ProjectDraft(draft)
            projectDraft.recoverDraftJson()
            projectDraft.restoreRegistered()
            
            withContext(Dispatchers.Main)
            {
                try
                {
                    val helper = ExportHelper(this@HomeActivity, info, projectDraft)
                    val msg = helper.onExport()
                    onToast(msg)
                }
                catch (error : Exception)
                {
                    onToast(error.toString())
                }
            }
        }
    }
    
    /**存在未完成的任务是否继续编辑*/
    private fun undoneDraft()
    {
        val flowId = FlowSdkInit.undoneDraft()
        // A value of -1 or less means no unfinished draft. Otherwise a dialog asks whether to
        // resume it (open the editor) or discard it (cancelUndoneDraft).
        if (flowId > -1)
        {
            OptionsDialog.create(
                this,
                getString(R.string.flow_continue_edit),
                getString(R.string.flow_continue_edit_prompt),
                getString(R.string.flow_give_on),
                getString(R.string.flow_give_up),
                true,
                true,
                object : PopupDialogListener
                {
                    override fun onDialogSure()
                    {
                        onClickFlowId(flowId)
                    }
                    
                    override fun onDialogCancel()
                    {
                        FlowSdkInit.cancelUndoneDraft()
                    }
                },
                null)
                .show()
        }
    }
    
    // Called when an overlay fragment finishes. The overlay closes, and the draft list is reloaded
    // because the fragment may have changed it.
    override fun onCancel(fragment : BaseFragment)
    {
        hideFragment(fragment)
        
        mHomeViewModel.freshDraft()
    }
    
    override fun onClickFlow(draftId : Long)
    {
        onClickFlowId(draftId)
    }
    
    override fun onClickBackup()
    {
        changeMenuFragment(BackupFragment.newInstance())
    }
    
    override fun onClickExport()
    {
        // Export from the listener always uses a default ExportConfig.
        exportVideo(ExportConfig())
    }
    
    private fun changeMenuFragment(fragment : BaseFragment)
    {
        if (mCurrentFragment == fragment)
            return
        
        mCurrentFragment = fragment
        // commitAllowingStateLoss lets the replace go ahead even after the state is saved, at the
        // cost of the change possibly being lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
            .replace(R.id.topFragment, fragment)
            .commitAllowingStateLoss()
        
        fragmentContainer.visibility = View.VISIBLE
    }
    
    private fun hideFragment(f : BaseFragment)
    {
        // The fragment is removed only while the container is visible. The topFragment views are
        // cleared in both cases.
        if (fragmentContainer.visibility == View.VISIBLE)
        {
            fragmentContainer.visibility = View.GONE
            
            supportFragmentManager.beginTransaction()
                .remove(f)
                .commitAllowingStateLoss()
        }
        
        topFragment.removeAllViews()
    }
    
    override fun onBackPressed()
    {
        if (fragmentContainer.visibility == View.VISIBLE)
        {
            // While the overlay is open, back is sent to its fragment. A result of -1 means the
            // fragment did not handle it, so the overlay closes. Either way the activity does not
            // finish.
            if (mCurrentFragment?.onBackPressed() == -1)
                hideFragment(mCurrentFragment!!)
            return
        }
        
        val showExample = if (MMkvHelper.isShowExample()) 1 else 0
        // On the draft page, the adapter gets the first chance at back, and any result other than
        // -1 means it handled it.
        if (viewpager.currentItem == showExample)
        {
            if (mHomePagerAdapter.onBackPressed(showExample) != -1)
                return
        }
        
        super.onBackPressed()
    }
    
    companion object
    {
        // Lets Java callers call newInstance as a static method on HomeActivity.
        @JvmStatic
        fun newInstance(context : Context) : Intent
        {
            return Intent(context, HomeActivity::class.java)
        }
    }
}
