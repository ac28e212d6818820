/*
 * Shows a media file in a preview player with a proportional crop overlay, so the user can choose
 * a crop region and aspect ratio. It runs in one of two modes, picked in init once permissions are
 * granted. A file path starts a new draft (mode 1), and a passed MediaObject is cropped again
 * (mode 2). In both modes, work that needs the container size waits for rlVideo.post; it fills the
 * ratio list through freshProportion and starts playback through loadVideo. The first
 * onPlayerPrepared then sets up pcvView from mCropAsp and the old rectangles. Ratio clicks,
 * crop-view callbacks and the Next button all read and write the shared mMediaObject and mCropAsp.
 */
package com.dalrivio.veflow.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.RectF

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.alvaza.PlayerControl
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.exception.InvalidStateException
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.helper.bindExtra
import com.dalrivio.common.helper.init as initRecycler
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.Proportion
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowPathContracts
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.ProportionAdapter
import com.dalrivio.veflow.ui.contracts.CropContracts
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.widget.ProportionalCropView

import java.io.File
import java.util.ArrayList

import android.widget.TextView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alvaza.VirtualVideoView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 剪裁界面
 *
 */
class CropActivity : BaseFlowActivity() {
    private val tvTotalTitle by lazy { findViewById<TextView>(R.id.tvTotalTitle) }
    private val btnClose by lazy { findViewById<ImageView>(R.id.btnClose) }
    private val btnExport by lazy { findViewById<TextView>(R.id.btnExport) }
    private val rlVideo by lazy { findViewById<RelativeLayout>(R.id.rlVideo) }
    private val videoView by lazy { findViewById<VirtualVideoView>(R.id.videoView) }
    private val pcvView by lazy { findViewById<ProportionalCropView>(R.id.pcvView) }
    private val rvProportion by lazy { findViewById<RecyclerView>(R.id.rvProportion) }
    companion object {
        private const val PARAM_PATH = "param_path"
        private const val MEDIA = "media"

        /**
         * Only images are checked against this limit: when width or height is above it, mediaScale
         * scales the file down first (for example 4000x3000), and a 1920x1080 image or any video
         * is used as is.
         */
        private const val MAX_IMAGE_WH = 1920   //对长或宽大于1920的图片，进行压缩处理

        @JvmStatic
        fun newInstance(context: Context, path: String): Intent {
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra(PARAM_PATH, path)
            return intent
        }

        //此参数用于编辑二次裁剪
        fun newInstance(context: Context, mediaObject: MediaObject): Intent {
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra(MEDIA, mediaObject)
            return intent
        }
    }

    /**
     * init tries the path first, then the media object, and finishes the activity when both are
     * null.
     */
    private val mIntentPath: String? by bindExtra(PARAM_PATH)
    private val mIntentMediaObject: MediaObject? by bindExtra(MEDIA)

    /**
     * Stays 0 until init picks a mode; 1 is the path/new-draft flow, 2 is re-cropping a passed
     * MediaObject, and onClickNext shows an unknown-error toast for any other value.
     */
    private var mFunctionModel = 0

    private lateinit var mProportionAdapter: ProportionAdapter
    /**
     * In path mode this is assigned only inside the rlVideo.post callback, so code that reads it
     * has to run after that callback.
     */
    private lateinit var mMediaObject: MediaObject
    private val mVirtualVideo = VirtualVideo()

    private var mContainerWidth = ValueManager.previewWidth
    private var mContainerHeight = ValueManager.previewHeight

    /**
     * Both are fractions of the media size (0..1) handed to pcvView.init; the full rectangle is
     * the default, and mode 2 replaces mOldCropRectF with the stored clip.
     */
    private var mOldCropRectF = RectF(0f, 0f, 1f, 1f)
    private var mOldShowRectF = RectF(0f, 0f, 1f, 1f)

    /**
     * mDefault is the media's own width/height ratio shown as the "original" entry, mCropAsp is
     * the current crop ratio, and mVideoAsp is the preview container's width/height ratio.
     */
    private var mDefault = 1f
    private var mCropAsp = 1f
    private var mVideoAsp = 1f

    //需要申请的权限
    override suspend fun initPermissions(): List<Permission> {
        // Only the storage read permission is requested, and it is added only when CommonUtils
        // returns a Permission for it.
        val permissions =  ArrayList<Permission>()
        val readStorage = CommonUtils.getPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        readStorage?.let {
            it.icon = R.drawable.common_ic_permission_storage
            permissions.add(it)
        }
        return permissions
    }

    //需要申请权限后初始化
    override fun init() {
        // Views, listeners and the proportion adapter must exist before either branch runs,
        // because both branches later call freshProportion and loadVideo.
        initView()
        mIntentPath?.let {
            mediaScale(it)
            mFunctionModel = 1
        } ?: run {
            mIntentMediaObject?.let {
                mMediaObject = it
                mContainerWidth = ValueManager.previewWidth
                mContainerHeight = ValueManager.previewHeight
                //先设定剪切比例
                val clipRectF = mMediaObject.clipRectF
                // The starting crop ratio comes from the stored clip when there is one (800x600
                // gives 1.33). Otherwise it comes from the shown rectangle scaled by the preview
                // ratio (0.5x0.5 at 16/9 gives 1.78), and last from the media's width/height.
                mCropAsp = if (clipRectF != null && !clipRectF.isEmpty) {
                    clipRectF.width() / clipRectF.height()
                } else {
                    val showRectF = mMediaObject.showRectF
                    if (showRectF != null && !showRectF.isEmpty) {
                        (showRectF.width() / showRectF.height()) * ValueManager.previewAsp
                    } else {
                        mMediaObject.width * 1f / mMediaObject.height
                    }
                }
                //恢复剪裁范围
                val oldClipRectF = mMediaObject.clipRectF
                if (oldClipRectF != null && !oldClipRectF.isEmpty) {
                    // Pixel clip coordinates become fractions of the media size; a clip from x=200
                    // to x=1000 on a 1600-wide media gives left 0.125 and right 0.625.
                    mOldCropRectF = RectF(
                        oldClipRectF.left / it.width,
                        oldClipRectF.top / it.height,
                        oldClipRectF.right / it.width,
                        oldClipRectF.bottom / it.height
                    )
                }
                //复制一份mMediaObject，清除剪裁、透明度和旋转
                mMediaObject = mMediaObject.copy()
                // Clearing clip, alpha and angle makes the preview show the full, unrotated,
                // opaque frame, so the new crop is chosen over the whole picture.
                mMediaObject.clipRectF = null
                mMediaObject.alpha = 1.0f
                mMediaObject.showAngle = 0

                // Posting waits for layout, so rlVideo has real width and height when the preview
                // ratio is taken.
                rlVideo.post {
                    mVideoAsp = rlVideo.width * 1f / rlVideo.height
                    val originMedia = MediaObject(mMediaObject.mediaPath)
                    mDefault = originMedia.width * 1f / originMedia.height  //原始比例
                    freshProportion()
                    loadVideo(mMediaObject)
                }
                mFunctionModel = 2
            } ?: run {
                finish()
            }
        }
    }

    private fun initView() {
        tvTotalTitle.text = getString(R.string.flow_crop)
        tvTotalTitle.isVisible = true
        btnExport.text = getString(R.string.flow_next)
        btnExport.setOnClickListener {
            // Uses the current media path; when the path is null the click does nothing.
            mMediaObject.mediaPath?.let { it1 -> onClickNext(it1) }
        }
        btnClose.setOnClickListener { onBackPressed() }
        // The crop view reports ratio changes back into mCropAsp, and each moved rectangle is
        // applied as the media's show rectangle and refreshed, so the preview follows the overlay.
        pcvView.setListener(object : ProportionalCropView.OnProportionalListener {
            override fun onAsp(asp: Float) {
                mCropAsp = asp
            }

            override fun onDown() {}

            override fun onChange(value: RectF) {
                mMediaObject.setShowRectF(value)
                mMediaObject.refresh()
            }

            override fun getAngle(): Int {
                // Integer division rounds the angle down to a multiple of 90; 135 becomes 90 and
                // 270 stays 270.
                return mMediaObject.showAngle / 90 * 90
            }

            override fun getMediaSize(): IntArray {
                return intArrayOf(
                    mMediaObject.width,
                    mMediaObject.height
                )
            }
        })
        //可以根据实际需求调整透明度
        pcvView.setShadowColor(ContextCompat.getColor(this, R.color.flow_main_background_mask))
        videoView.setOnPlaybackListener(object : PlayerControl.PlayerListener() {
            // Only the first prepare sets up the crop view, so a later prepare does not reset the
            // region the user has chosen.
            var first = true
            override fun onPlayerPrepared() {
                if (first) {
                    pcvView.post {
                        val showRectF = pcvView.init(
                            mCropAsp,
                            mOldCropRectF,
                            mOldShowRectF,
                            mMediaObject
                        )
                        mMediaObject.setShowRectF(showRectF)
                        mMediaObject.refresh()
                    }
                }
                first = false
            }

            // Shows the player's error code with a preview-error message and leaves the screen; it
            // returns true.
            override fun onPlayerError(what: Int, extra: Int): Boolean {
                onToast("code:" + what + "  " + getString(R.string.flow_preview_error))
                onBackPressed()
                return true
            }

            override fun onGetCurrentPosition(position: Float) {

            }

            override fun onPlayerCompletion() {

            }
        })
        initProportion()
    }

    private fun initProportion() {
        val proportionArr = ArrayList<Proportion>()
        mProportionAdapter = ProportionAdapter(proportionArr)
        rvProportion.initRecycler(mProportionAdapter, this, 0)
        // Fixed ratios are positive values and switch the overlay out of free mode. The "free"
        // entry (-1) keeps the current mCropAsp and switches free mode on; tapping "16:9", for
        // example, sets 1.78.
        mProportionAdapter.setOnItemClickListener { _, _, position ->
            val item = mProportionAdapter.getItem(position)
            mProportionAdapter.lastChecked = position
            mCropAsp = if (item.proportion > 0) {
                pcvView.setFree(false)
                item.proportion
            } else {
                pcvView.setFree(true)
                mCropAsp
            }
            pcvView.setCropAsp(mCropAsp)//改变比例
        }
    }

    /**
     * Runs init only after permissions are granted, so nothing is loaded before that.
     */
    override fun permissionsSuccess() {
        init()
    }

    /**
     * 加载视频文件
     *
     * @param src MediaObject
     */
    private fun loadVideo(src: MediaObject) {
        // The view is reset before each build, and the player's preview ratio is set to the
        // container's ratio so the frame fits rlVideo.
        videoView.reset()
        videoView.previewAspectRatio = mVideoAsp
        //背景设置
        val color = ContextCompat.getColor(this, R.color.flow_main_background)
        videoView.setBackgroundColor(color)
        videoView.setViewBackgroundColor(color) //画面外的背景
        //VirtualVideo设置画面显示比例
        mVirtualVideo.setPreviewAspectRatio(mVideoAsp!!)
        // A single scene holds only this media, with the same background color as the view; when
        // build throws InvalidStateException it is only printed and no preview is built.
        val videoScene = VirtualVideo.createScene()
        videoScene.addMedia(src)
        videoScene.setBackground(color)
        mVirtualVideo.addScene(videoScene)
        mVirtualVideo.setOriginalMixFactor(0)
        try {
            mVirtualVideo.build(videoView)
        } catch (e: InvalidStateException) {
            e.printStackTrace()
        }
    }

    private fun onClickNext(path: String) {
        when (mFunctionModel) {
            // Mode 1 works on the IO dispatcher; the current time in milliseconds is both the
            // draft id and the name of the draft folder.
            1 -> lifecycleScope.launch(Dispatchers.IO) {
                val draftId = System.currentTimeMillis()
                //创建draft文件
                val draftFolder =
                    FlowPathUtils.getDraftPath(draftId.toString()) ?: run {
                        runOnUiThread { onToast("draft path is null") }
                        return@launch
                    }
                val draft = Draft(draftId, draftFolder)
                draft.author = FlowSdkInit.flowConfig.uuid
                // The crop view's rectangle is fractional, so it is scaled by the new media's
                // pixel size; 0.25..0.75 across a 1920-wide image gives 480..1440.
                val cropRectF = pcvView.cropRectF[1]
                //设置draft
                val projectDraft = ProjectDraft(draft)
                //设置媒体信息
                val mediaObject = MediaObject(path)
                mediaObject.setClearImageDefaultAnimation(true)
                mediaObject.clipRectF = RectF(
                    cropRectF.left * mediaObject.width,
                    cropRectF.top * mediaObject.height,
                    cropRectF.right * mediaObject.width,
                    cropRectF.bottom * mediaObject.height
                )
                // The angle is copied from the working media object.
                mediaObject.showAngle = mMediaObject.showAngle
                // When adding the media to the scene throws, a toast is posted and the steps below
                // still run.
                try {
                    val mediaInfo = projectDraft.mediaInfo
                    val videoScene = VirtualVideo.createScene()
                    videoScene.addMedia(mediaObject)
                    mediaInfo.scene = videoScene
                } catch (e: InvalidArgumentException) {
                    runOnUiThread { onToast(e.toString()) }
                }
                // The draft keeps the chosen crop ratio as its aspect.
                projectDraft.asp = mCropAsp
                //保存为草稿箱文件
                projectDraft.saveDraftJson()
                //FileUtils.syncCopyFile需要用到File路径, 所以在复制前先转成真实路径再使用
                var sourcePath = path
                // Content URIs are turned into an absolute file path because the copy below works
                // on File objects.
                if (UriUtils.isUri(path))
                {
                    val resolvePath = UriUtils.getAbsolutePath(this@CropActivity, path)
                    sourcePath = resolvePath ?: ""
                }
                //将原文件复制到draft中
                FileUtils.syncCopyFile(
                    File(sourcePath),
                    File(projectDraft.draft.localpath, "cover.jpg"),
                    null
                )

                //数据库保存draft
                draft.id = FlowSdkInit.draftSource.insertDraft(projectDraft.draft)
                // A positive database id counts as success; the result intent is built from that
                // id.
                if (projectDraft.draft.id > 0) {
                    val intent = FlowPathContracts.getIntent(projectDraft.draft.id)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    runOnUiThread { onToast("draft save failed") }
                }
            }
            // Mode 2 creates no draft; it only returns the fractional crop rectangle through
            // CropContracts.
            2 -> {
                val cropRectF = pcvView.cropRectF[1]
                setResult(Activity.RESULT_OK, CropContracts.getIntent(cropRectF))
                finish()
            }
            else -> {
                onToast(getString(R.string.flow_unknown_error))
            }
        }
    }

    private fun mediaScale(path: String) {
        // Runs after layout so the container ratio is known before the media is loaded.
        rlVideo.post {
            mVideoAsp = rlVideo.width * 1f / rlVideo.height
            try {
                // If building the MediaObject throws, the catch below shows a format-error toast
                // and closes the screen.
                mMediaObject = MediaObject(path)
                //判断材质
                if (mMediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE &&
                    (mMediaObject.width > MAX_IMAGE_WH
                            || mMediaObject.height > MAX_IMAGE_WH)
                ) {
                    //如果是大图片，则进行压缩保存
                    showLoading()
                    lifecycleScope.launch(Dispatchers.IO) {
                        //将压缩后的路径返回覆盖mediaObject，如果不成功则不处理
                        val flowPath = FlowUtils.mediaScale(mMediaObject, MAX_IMAGE_WH)
                        flowPath?.let {
                            mMediaObject = MediaObject(it)
                        }
                        // Back on the main thread because the adapter, player view and loading
                        // indicator are changed here.
                        withContext(Dispatchers.Main) {
                            mDefault = mMediaObject.width * 1f / mMediaObject.height
                            freshProportion()
                            mContainerWidth = mMediaObject.width.toFloat()
                            mContainerHeight = mMediaObject.height.toFloat()
                            mCropAsp = mDefault
                            loadVideo(mMediaObject)
                            hideLoading()
                        }
                    }
                } else {
                    mDefault = mMediaObject.width * 1f / mMediaObject.height
                    freshProportion()
                    mContainerWidth = mMediaObject.width.toFloat()
                    mContainerHeight = mMediaObject.height.toFloat()
                    // A new file starts with its crop ratio set to its own original ratio.
                    mCropAsp = mDefault
                    loadVideo(mMediaObject)
                }
            } catch (e: Exception) {
                onToast(getString(R.string.flow_format_error))
                finish()
            }
        }
    }

    /**
     * Rebuilds the whole ratio list and returns early before initProportion has created the
     * adapter. The "original" entry copies mDefault, so callers set mDefault first.
     */
    fun freshProportion() {
        if (!this::mProportionAdapter.isInitialized) {
            return
        }
        val proportionArr = ArrayList<Proportion>()
        proportionArr.add(Proportion(getString(R.string.flow_original), mDefault));
        // -1 marks the free entry; the click handler tells it apart by checking proportion > 0.
        proportionArr.add(Proportion(getString(R.string.flow_free), -1f));
        proportionArr.add(Proportion("1:1", 1f));

        proportionArr.add(
            Proportion(
                "9:16", 9f / 16,
                R.drawable.flow_ic_proportion_169_n, R.drawable.flow_ic_proportion_169_p
            )
        )
        proportionArr.add(Proportion("3:4", 3f / 4));
        proportionArr.add(Proportion("16:9", 16f / 9));
        proportionArr.add(Proportion("4:5", 4f / 5))
        proportionArr.add(
            Proportion(
                "6:7",  6f / 7,
                R.drawable.flow_ic_proportion_67_n, R.drawable.flow_ic_proportion_67_p
            )
        )
        // Wider than 16:9; the ratio is 2.35.
        proportionArr.add(Proportion("2.35:1", 235f / 100));
        proportionArr.add(Proportion("4:3", 4f / 3));

        // The whole list is replaced, so the entire RecyclerView is refreshed.
        mProportionAdapter.setList(proportionArr)
        mProportionAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.flow_activity_crop
    }

    /**
     * Releases the preview view and the VirtualVideo built in loadVideo when the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoView.cleanUp()
        mVirtualVideo.release()
    }
}
