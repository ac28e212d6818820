/*
 * Hosts the editor screen for one saved draft, whose id comes in through the launch intent. Once
 * storage permission is granted, it observes that draft and then drives the preview from the view
 * model's status stream: each status either rebuilds the shared VirtualVideo into the
 * VirtualVideoView or patches effects, music or flow into it. Undo and redo buttons and a history
 * popup move through the view model's history. The export dialog leads to ExportHelper, whose
 * output path is returned as the activity result. The playback engine, the extra media engine and
 * the Glide memory cache are released when the activity is destroyed.
 */
package com.dalrivio.veflow.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.RectF
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.lannovo.analyzer.ModelAssetHelper
import com.alvaza.PlayerControl
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidStateException
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.bindExtra
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.engine.EngineManager
import com.dalrivio.engine.listener.OnEngineExtraListener
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.config.ExportConfig
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.bean.type.ProjectDraftEffect
import com.dalrivio.veflow.bean.type.ProjectDraftError
import com.dalrivio.veflow.bean.type.ProjectDraftExit
import com.dalrivio.veflow.bean.type.ProjectDraftExport
import com.dalrivio.veflow.bean.type.ProjectDraftFirst
import com.dalrivio.veflow.bean.type.ProjectDraftFlow
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.entry.FlowIDContracts
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.ExportHelper
import com.dalrivio.veflow.helper.MenuHelper
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.listener.OnFlowListener
import com.dalrivio.veflow.manager.DataManager
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.FlowViewModel
import com.dalrivio.veflow.viewmodel.SegmentationViewModel
import com.dalrivio.veflow.widget.DialogExport
import com.dalrivio.veflow.widget.dialog.HistoryPopup

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alvaza.base.lib.ui.PreviewFrameLayout
import kotlinx.coroutines.launch

import kotlin.math.abs

class PictureFlowActivity : BaseExportActivity(), OnFlowListener {
    private val root by lazy { findViewById<FrameLayout>(R.id.root) }
    private val btnClose by lazy { findViewById<ImageView>(R.id.btnClose) }
    private val btnExport by lazy { findViewById<TextView>(R.id.btnExport) }
    private val btnPlay by lazy { findViewById<ImageView>(R.id.btnPlay) }
    private val btnUndo by lazy { findViewById<ImageView>(R.id.btnUndo) }
    private val btnRevoke by lazy { findViewById<ImageView>(R.id.btnRevoke) }
    private val pflVideo by lazy { findViewById<PreviewFrameLayout>(R.id.pflVideo) }
    private val videoView by lazy { findViewById<VirtualVideoView>(R.id.videoView) }
    private val container by lazy { findViewById<FrameLayout>(R.id.container) }
    /**
     * Defaults to -1 when the extra is absent, and init treats any negative value as an unusable
     * id.
     */
    private val mDraft: Long by bindExtra(PARAM_ID, -1L)
    private lateinit var mMenuHelper: MenuHelper
    private var mDialogExport: DialogExport? = null
    internal val mViewModel: FlowViewModel by lazy {
        ViewModelProvider(this)[FlowViewModel::class.java]
    }
    internal val mSegmentationViewModel: SegmentationViewModel by lazy {
        ViewModelProvider(this)[SegmentationViewModel::class.java]
    }
    internal var mHistoryPopup: HistoryPopup? = null
    /**
     * This single instance is handed to DataManager for every load and update and exposed through
     * getEditorVideo, so all edits and exports work on the same object; loadVideo resets it
     * instead of replacing it.
     */
    private var mVirtualVideo: VirtualVideo = VirtualVideo()

    companion object {
        private const val PARAM_ID = "param_id"

        @JvmStatic
        fun newInstance(context: Context, id: Long) =
                Intent(context, PictureFlowActivity::class.java).putExtra(PARAM_ID, id)

    }


    /**
     * Adds the storage read permission only when CommonUtils returns a Permission for it, and
     * gives it a storage icon first; otherwise the list is returned empty.
     */
    override suspend fun initPermissions(): List<Permission> {
        val list = ArrayList<Permission>()
        CommonUtils.getPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)?.let {
            it.icon = R.drawable.common_ic_permission_storage
            list.add(it)
        }
        return list
    }

    /**
     * Runs from permissionsSuccess. The id check comes first so that nothing is observed or built
     * for a missing draft. mMenuHelper is assigned last, after the views, drag handling, player
     * listeners and status observer are wired.
     */
    override fun init() {
        if (mDraft < 0) {
            onToast(getString(R.string.flow_unknown_error))
            finish()
            return
        }
        // Every non-null draft emitted for the id is pushed back into the view model; null
        // emissions are ignored.
        mViewModel.getDraftId(mDraft).observe(this) {
            if (it != null) {
                mViewModel.setDraft(it)
            }
        }
        initView()
        DragHelper.init(this, root)
        initVideo()
        initViewModel()
        mMenuHelper = MenuHelper(this, supportFragmentManager, root)
    }

    private fun initView() {
        btnClose.setOnClickListener { onBackPressed() }
        btnExport.setOnClickListener { onClickExport() }
        btnPlay.setOnClickListener {
            if (videoView.isPlaying) {
                onVideoPause()
            } else {
                onVideoStart()
            }
        }
        btnUndo.setOnClickListener {
            // Steps back one entry. The callback gets a label to show, or null, which is reported
            // as an unknown error.
            mViewModel.onClickAddUndo(1) {
                if (it != null)
                    onToast("${getString(R.string.flow_undo)} $it")
                else
                    onToast(getString(R.string.flow_unknown_error))
            }
        }
        btnUndo.setOnLongClickListener {
            // A long press on either button opens the same history list, and picking an entry
            // jumps straight to that index through onUndo.
            mHistoryPopup = HistoryPopup(this, mViewModel.historyList, object : HistoryPopup.OnClickHistoryListener {
                override fun onClickUndo(index: Int) {
                    mHistoryPopup?.dismiss()
                    onUndo(index)
                }
            })
            // The offsets are given in dp and converted to pixels, placing the popup 90dp left of
            // and 225dp above the anchor's normal drop-down position.
            mHistoryPopup?.showAsDropDown(btnUndo, -CommonUtils.dip2px(90f), -CommonUtils.dip2px(225f))
            true
        }
        btnRevoke.setOnClickListener {
            mViewModel.onClickReduction(1) {
                if (it != null)
                    onToast("${getString(R.string.flow_reduction)} $it")
                else
                    onToast(getString(R.string.flow_unknown_error))
            }
        }
        btnRevoke.setOnLongClickListener {
            mHistoryPopup = HistoryPopup(this, mViewModel.historyList, object : HistoryPopup.OnClickHistoryListener {
                override fun onClickUndo(index: Int) {
                    mHistoryPopup?.dismiss()
                    onUndo(index)
                }
            })
            mHistoryPopup?.showAsDropDown(btnRevoke, -CommonUtils.dip2px(90f), -CommonUtils.dip2px(225f))
            true
        }
    }

    private fun initViewModel() {
        // Playback is paused before any status is handled, so nothing plays while the preview is
        // rebuilt or patched.
        mViewModel.shortVideoStatue.observe(this) {
            onVideoPause()
            when (it) {
                is ProjectDraftFirst -> {
                    // This loading indicator is hidden later by registerExtra's listener, by its
                    // failure paths, or by the player error handler.
                    showLoading()
                    loadVideo()
                }
                is ProjectDraftError -> {
                    onToast(it.msg)
                    finish()
                }
                is ProjectDraftBuild -> {
                    loadVideo()
                }
                is ProjectDraftEffect -> {
                    DataManager.uploadEffect(mVirtualVideo, videoView, mViewModel.shortVideo)
                }
                is ProjectDraftMusic -> {
                    DataManager.uploadMusic(mVirtualVideo, videoView, mViewModel.shortVideo)
                }
                is ProjectDraftFlow -> {
                    // When fresh is set, only the flow part is patched into the running preview;
                    // otherwise the whole preview is rebuilt in flow mode.
                    if (it.fresh) {
                        DataManager.uploadFlow(mVirtualVideo, videoView, mViewModel.shortVideo)
                    } else {
                        loadVideo(true)
                    }
                }
                is ProjectDraftExit -> {
                    FlowPathUtils.clearTemporary()
                    hideLoading()
                    finish()
                }
                is ProjectDraftExport -> {
                    // The path is asserted non-null here, so this status must only be emitted
                    // after exportPath has been set.
                    val intent: Intent = FlowIDContracts.getIntent(mViewModel.exportPath!!)
                    setResult(Activity.RESULT_OK, intent)
                    FlowPathUtils.clearTemporary()
                    finish()
                }
            }
        }
        mViewModel.undoLiveData.observe(this) {
            // Both buttons are recomputed on every history change: undo is enabled while undoSize
            // is above zero, redo while reductionSize is.
            btnUndo.isEnabled = mViewModel.undoSize > 0
            btnRevoke.isEnabled = mViewModel.reductionSize > 0
        }
    }

    private fun initVideo() {
        videoView.setOnPlaybackListener(object : PlayerControl.PlayerListener() {
            // Belongs to this listener instance, so onFirstLoad runs once per activity even though
            // the player is prepared again after each rebuild.
            private var first = true
            override fun onPlayerPrepared() {
                // Posting defers the read of the container size until after layout, so the preview
                // size is not taken from an unmeasured view.
                pflVideo.post {
                    ValueManager.setPreviewSize(container.width.toFloat(), container.height.toFloat())
                    if (first) {
                        first = false
                        onFirstLoad()
                    }
                }
            }

            // When playback ends it seeks back to the start and plays again, so the preview loops.
            override fun onPlayerCompletion() {
                videoView.seekTo(0f)
                onVideoStart()
            }

            override fun onPlayerError(what: Int, extra: Int): Boolean {
                hideLoading()
                onToast("code:$what  ${getString(R.string.flow_preview_error)}")
                // Returning true marks the error as handled here, after the loading indicator is
                // cleared and the code is shown.
                return true
            }

            override fun onGetCurrentPosition(position: Float) {}

        })
        videoView.setOnInfoListener(object : PlayerControl.OnInfoListener {
            override fun onInfo(extra: Int, what: Int, obj: Any?): Boolean {
                // For info code 2 the screen is locked to portrait; every info event is left
                // unconsumed.
                if (extra == 2) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                return false
            }
        })
    }

    override fun permissionsSuccess() {
        init()
    }


    /**
     * With flow set, the extra engine is released and the flow loader is used; by default extra
     * media is registered and the short loader is used.
     */
    private fun loadVideo(flow: Boolean = false) {
        val shortVideo = mViewModel.shortVideo
        // A draft without a scene is sent to the view model as an error, which comes back as
        // ProjectDraftError and closes the screen.
        if (shortVideo.mediaInfo.scene == null) {
            mViewModel.onError(getString(R.string.flow_unknown_error))
            return
        }
        // Both the view and the VirtualVideo are reset before anything is reloaded, so media from
        // the previous build does not carry over.
        videoView.reset()
        mVirtualVideo.reset()
        videoView.setBackgroundColor(Color.BLACK)
        videoView.setViewBackgroundColor(ContextCompat.getColor(this, R.color.flow_main_background))
        videoView.setPreviewAspectRatio(shortVideo.asp)
        videoView.setPreviewAspectRatio(shortVideo.asp)
        pflVideo.setAspectRatio(shortVideo.asp)
        shortVideo.duration = 6f
        // The show rectangle is normalised, so 0 to 1 on both axes covers the whole frame.
        shortVideo.mediaInfo.setShowRectF(RectF(0f, 0f, 1f, 1f))
        if (flow) {
            EngineManager.releaseExtra()
            DataManager.loadFlow(mVirtualVideo, shortVideo)
        } else {
            registerExtra(mViewModel.shortVideo)
            DataManager.loadShort(mVirtualVideo, shortVideo)
        }
        try {
            mVirtualVideo.build(videoView)
        } catch (e: InvalidStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Any earlier extra session is released first. The rest runs in a lifecycle coroutine, so it
     * is cancelled if the activity is destroyed.
     */
    private fun registerExtra(shortVideo: ProjectDraft) {
        EngineManager.releaseExtra()
        lifecycleScope.launch {
            // Only when both the matting config and the media object exist is the extra engine
            // started, with the sky flag set from whether skyInfo exists. The launch then returns,
            // so the model download path below is skipped.
            EngineManager.getMattingConfig(1)?.let { mattingConfig ->
                shortVideo.mediaInfo.getMediaObject()?.let { mediaObject ->
                    EngineManager.extraMedia(mediaObject, shortVideo.mediaInfo.skyInfo != null, mattingConfig, object : OnEngineExtraListener {
                        override fun init() {
                            hideLoading()
                        }

                        override fun onFail(code: Int, msg: String) {
                            hideLoading()
                        }
                    })
                    return@launch
                }
            }
            // When isCancelDownloadModel() is set, the model is downloaded again. Success refreshes
            // with ProjectDraftFirst so the video loads again. In every other case the model is
            // treated as missing.
            if (mSegmentationViewModel.isCancelDownloadModel()) {
                mSegmentationViewModel.addDownModel()
                val modelAssetHelper = ModelAssetHelper()
                modelAssetHelper.checkModel(false)
                startDownModel(modelAssetHelper,
                        { _, _ -> mViewModel.onRefresh(ProjectDraftFirst) }, {
                    hideLoading()
                    onToast("Model file does not exist")
                })
            } else {
                hideLoading()
                onToast("Model file does not exist")
            }
        }
    }

    /**
     * Called once, after the first player preparation. A cloud draft is restored into the current
     * editor objects first; the flag is then cleared and the draft saved, so the restore is not
     * repeated.
     */
    internal fun onFirstLoad() {
        val shortVideo = mViewModel.shortVideo
        if (shortVideo.isCloudDraft) {
            lifecycleScope.launch {
                TemplateHelper.firstRestore(shortVideo, getEditorVideo(), getEditorView())
                shortVideo.isCloudDraft = false
                mViewModel.saveDraft(false)
            }
        }
    }

    /**
     * Wraps the download callbacks: loading is shown while the download runs, and a completion
     * missing either path counts as a failure, the same as failed.
     */
    internal fun startDownModel(helper: ModelAssetHelper, callbackSuccess: (bin: String, param: String) -> Unit, callbackFail: () -> Unit) {
        helper.startDownload(this, object : ModelAssetHelper.Callback {
            override fun begin() {
                showLoading(getString(R.string.common_downloading), true, true)
            }

            override fun failed() {
                hideLoading()
                callbackFail()
            }

            override fun progress(progress: Float) {
                // Progress arrives as a fraction, so 0.425 is shown as "42.5 %".
                showLoading(String.format("%.1f %%", progress * 100), true, true)
            }

            override fun complete(bin: String?, param: String?) {
                hideLoading()
                if (bin != null && param != null) {
                    callbackSuccess(bin, param)
                } else {
                    callbackFail()
                }
            }
        })
    }

    fun onMenu(view: View) {
        // The clicked view's id selects the menu level that MenuHelper opens.
        mMenuHelper.clickLevelMenu(view.id)
    }


    /**
     * The index is compared with undoSize. For example, with undoSize 5, index 2 gives -3 and
     * undoes three steps, while index 7 gives 2 and redoes two. An index equal to undoSize does
     * nothing.
     */
    internal fun onUndo(index: Int) {
        val cl = index - mViewModel.undoSize
        if (cl < 0) {
            mViewModel.onClickAddUndo(abs(cl)) {
                if (it != null)
                    onToast("${getString(R.string.flow_undo)} $it")
                else
                    onToast(getString(R.string.flow_unknown_error))
            }
        } else if (cl > 0) {
            mViewModel.onClickReduction(cl) {
                if (it != null)
                    onToast("${getString(R.string.flow_reduction)} $it")
                else
                    onToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    override fun getEditorVideo(): VirtualVideo {
        return mVirtualVideo
    }

    override fun getEditorView(): VirtualVideoView {
        return videoView
    }

    override fun onVideoPause() {
        videoView.pause()
        btnPlay.setImageResource(R.drawable.flow_ic_play)
        // postValue is used, so observers see the play state on a later main-thread pass, not
        // immediately.
        mViewModel.mPlayStatue.postValue(false)
    }

    override fun onVideoStart() {
        videoView.start()
        btnPlay.setImageResource(R.drawable.flow_ic_pause)
        mViewModel.mPlayStatue.postValue(true)
    }

    private fun onVideoStop() {
        videoView.stop()
        btnPlay.setImageResource(R.drawable.flow_ic_play)
        mViewModel.mPlayStatue.postValue(false)
    }


    private fun onClickExport() {
        // Tapping export again while the dialog is open is ignored instead of stacking a second
        // dialog.
        if (mDialogExport?.isShowing == true) {
            return
        }
        mDialogExport = DialogExport.Builder(this@PictureFlowActivity)
                .setListener(object : DialogExport.OnClickExportListener {
                    override fun onCancel() {
                        mDialogExport?.dismiss()
                    }

                    override fun onClickExport(info: ExportConfig) {
                        mDialogExport?.dismiss()
                        export(info)
                    }

                    override fun isMusic(): Boolean {
                        // Tells the dialog whether the draft has any music, based on whether
                        // musicList is non-empty.
                        return mViewModel.shortVideo.musicList.size > 0
                    }
                }).create()
        mDialogExport?.show()
    }


    override fun exportVideo(info: ExportConfig) {
        // 暂停播放
        onVideoPause()
        // The export runs in the lifecycle scope. A result path, which may be null, is passed to
        // exitFlow.
        lifecycleScope.launch {
            val helper = ExportHelper(this@PictureFlowActivity, info, mViewModel.shortVideo)
            try {
                val it: String? = helper.onExport()
                mViewModel.exitFlow(it)
            } catch (e: Exception) {
                // On any exception the preview is rebuilt through ProjectDraftBuild, and the
                // message is shown only when there is one.
                mViewModel.onRefresh(ProjectDraftBuild)
                e.message?.also { msg -> onToast(msg) }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.flow_activity_picture_flow
    }

    override fun onBackPressed() {
        // An open menu consumes the back press. Only otherwise does the screen show loading and
        // ask the view model to exit the flow.
        if (mMenuHelper.onBackPressed()) {
            return
        }
        showLoading()
        mViewModel.exitFlow()
    }

    override fun onResume() {
        super.onResume()
        // The preview is refreshed each time the activity resumes.
        videoView.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Playback always stops when the activity leaves the foreground and is not resumed
        // automatically.
        onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The VirtualVideo, the view, Glide's memory cache and the extra engine are all released
        // here, after the superclass teardown.
        mVirtualVideo.release()
        videoView.cleanUp()
        Glide.get(this).clearMemory()
        EngineManager.releaseExtra()
    }

}
