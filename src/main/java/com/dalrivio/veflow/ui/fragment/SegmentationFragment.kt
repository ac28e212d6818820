/*
 * Lets the user place a sky layer over the edited video, chosen from a paged category list or
 * picked from the album, and position it with a drag frame drawn over the preview. init wires the
 * views, loads the category list (cached in the activity-scoped view model or fetched through
 * refresh), restores the current selection, draws the frame and runs a segmentation check on a
 * snapshot of the scene. Selections from pages (onCategory) or the album both go through setSky.
 * setSky computes a normalised display rectangle, records undo once per session, updates mediaInfo
 * and the engine, then refreshes the frame, draft and pager. Rectangles on the media are fractions
 * of the preview size; the DragView works in preview pixels.
 */
package com.dalrivio.veflow.ui.fragment

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.lannovo.analyzer.ModelAssetHelper
import com.lannovo.widget.loading.CustomLoadingView as PeCustomLoadingView
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.Scene
import com.dalrivio.common.helper.init
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.engine.EngineManager
import com.dalrivio.engine.listener.OnEngineSegmentationListener
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.SkyInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.helper.SdkHelper
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.manager.ValueManager
import com.dalrivio.veflow.ui.adapter.FragmentPagerAdapter
import com.dalrivio.veflow.ui.adapter.TitleAdapter
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.viewmodel.SegmentationViewModel
import com.dalrivio.veflow.widget.DragView
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import kotlin.math.min

/**
 * 天空编辑
 */
class SegmentationFragment : BaseFlowFragment(), OnCategoryListener {

    /**
     * Assigned in initSort, which init calls before any observer or restoreSelected can call
     * setCheck on it.
     */
    internal lateinit var mTitleAdapter: TitleAdapter
    /**
     * Stays null until initPager gets a non-empty list, so every later use goes through a safe
     * call.
     */
    private var mPagerAdapter: FragmentPagerAdapter? = null
    /**
     * Scoped to the activity, so the category list stored with setDataList outlives this
     * fragment's view and is reused by init without another refresh.
     */
    internal val mSegmentationViewModel: SegmentationViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SegmentationViewModel::class.java)
    }

    /**
     * The album contract is registered only when SdkHelper supplies one; otherwise mAlbumContracts
     * stays null and the local button does nothing.
     */
    override fun initRegisterContract() {
        SdkHelper.getAlbumContracts()?.let {
            mAlbumContracts = registerForActivityResult(it) { result ->
                if (result != null && result.size > 0) {
                    val sort = Sort("0", "local")
                    val networkData = NetworkData(File(result[0]).name)
                    val skyInfo = SkyInfo(sort, networkData)
                    skyInfo.localPath = result[0]
                    setSky(skyInfo)
                }
            }
        }
    }

    /**
     * initView must run first because it creates mDragView, which the play observer and showFrame
     * use; initSort must precede restoreSelected, which uses mTitleAdapter.
     */
    override fun init() {
        initView()
        initSort()
        // While the video plays, the drag frame is hidden and the button shows the pause icon; it
        // comes back when playback stops.
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) {
            mDragView.visibility = if (it) View.INVISIBLE else View.VISIBLE

            requireView().findViewById<ImageView>(R.id.btnPlay)
                .setImageResource(if (it) R.drawable.flow_ic_pause else R.drawable.flow_ic_play)
        }
        // On success the list is stored in the view model, the pager is built, the selection is
        // restored and loading is hidden. On failure the loading view shows the exception text,
        // and its reload listener from initView calls refresh again.
        mSegmentationViewModel.getSortLiveData().observe(viewLifecycleOwner) {
            it.getOrNull()?.let { list ->
                val sorts = ArrayList<Sort>(list)
                mSegmentationViewModel.setDataList(sorts)
                initPager(sorts)
                restoreSelected()

                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility =
                    View.GONE
            } ?: run {
                requireView().findViewById<CustomLoadingView>(R.id.loading).visibility =
                    View.VISIBLE
                val message = it.exceptionOrNull().toString()
                requireView().findViewById<CustomLoadingView>(R.id.loading).loadError(message)
            }
        }
        // A non-empty cached list is shown at once; only an empty one triggers refresh, whose
        // answer arrives through the observer above.
        val sortList = mSegmentationViewModel.getDataList()
        if (sortList.size > 0) {
            initPager(sortList)
            restoreSelected()

            requireView().findViewById<CustomLoadingView>(R.id.loading).visibility = View.GONE
        } else
            mSegmentationViewModel.refresh()
        // showFrame and segmentation run once per view creation, after the frame exists.
        showFrame()

        segmentation()
    }

    private var mAlbumContracts: ActivityResultLauncher<Void?>? = null

    private lateinit var mDragView: DragView
    /**
     * Sets up the confirm and play buttons, the drag frame added over the preview container, the
     * "none" button, the album entry and the loading view.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.btnSure).setOnClickListener {
            onBackPressed()
        }
        // Toggles playback through the listener's editor view; nothing happens when mListener is
        // null.
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener {
            mListener?.let {
                val editorView = it.getEditorView()
                if (editorView.isPlaying)
                    it.onVideoPause()
                else
                    it.onVideoStart()
            }
        }
        // Layout params of -1 are MATCH_PARENT, so the frame covers the whole container; the
        // setters below turn off its delete, align, edit and rotation controls.
        mDragView = DragView(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            setHideTrisectionLine(false)
        }
        mDragView.setHideSuggestion(true)
        mListener?.getContainer()?.addView(mDragView)
        mDragView.setCtrRotation(false)
        mDragView.setCtrDelete(false)
        mDragView.setCtrAlign(false)
        mDragView.setCtrEdit(false)
        mDragView.setControl(false)
        mDragView.setEnabledAngle(true)
        mDragView.setEnabledProportion(false)
        mDragView.setLimitArea(true, 1)
        mDragView.setListener(object : DragView.OnDragListener {
            private val mShowRectF = RectF()

            override fun onClick(i: Boolean, x: Float, y: Float) {
            }

            // Converts the frame's pixel rectangle into fractions of the preview, e.g. left 270 on
            // a 1080-wide preview gives 0.25, and stores the negated angle. showFrame undoes both
            // conversions. The returned true is the same for every call.
            override fun onRectChange(rectF: RectF?, angle: Float): Boolean {
                rectF?.let {
                    mShowRectF.set(
                        it.left / getWidth(), it.top / getHeight(),
                        it.right / getWidth(), it.bottom / getHeight()
                    )
                    mFlowViewModel.shortVideo.mediaInfo.skyInfo?.getMedia()?.let { media ->
                        media.showRectF = mShowRectF
                        media.showAngle = -angle.toInt()
                        media.refresh()
                    }
                }
                return true
            }

            override fun onTouchDown() {
            }

            // Every touch release closes the drag border via DragHelper.
            override fun onTouchUp() {
                DragHelper.closeDragBorder()
            }

            override fun onClickOther(index: Int) {
            }

            override fun onDelete() {
            }

            // These sizes divide the frame rectangle in onRectChange, so they must match the
            // preview that showFrame scales by.
            override fun getWidth(): Float {
                return ValueManager.previewWidth
            }

            override fun getHeight(): Float {
                return ValueManager.previewHeight
            }

            override fun onEdit() {
            }

            override fun onAlign(align: Int) {
            }
        })

        // With no sky, the "none" button shows the flow_ic_none_p icon and is disabled; setSky and
        // restoreSelected switch it to flow_ic_none_n and enable it.
        requireView().findViewById<ImageView>(R.id.ivNone)
            .setImageResource(R.drawable.flow_ic_none_p)

        requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
        // Clearing goes through setSky(null), so removal is recorded for undo and sent to the
        // engine like any other change.
        requireView().findViewById<ImageView>(R.id.ivNone).setOnClickListener {
            setSky(null)
        }
        requireView().findViewById<LinearLayout>(R.id.llLocal).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.btnLocal).setOnClickListener {
            mAlbumContracts?.launch(null)
        }
        // The cancel button is hidden, so the loading view's way out is reload, which asks the
        // view model to fetch the list again.
        requireView().findViewById<CustomLoadingView>(R.id.loading).setHideCancel(true)
        requireView().findViewById<CustomLoadingView>(R.id.loading).setListener(object :
            PeCustomLoadingView.OnCustomLoadingListener {
            override fun reloadLoading(): Boolean {
                mSegmentationViewModel.refresh()

                return true
            }

            override fun onCancel() {
                onBackPressed()
            }
        })
    }

    /**
     * Tapping a title scrolls the pager smoothly to the same index and marks that title as
     * checked.
     */
    private fun initSort() {
        mTitleAdapter = TitleAdapter(mSegmentationViewModel.getDataList()).apply {
            setOnItemClickListener { _, _, i ->
                requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(i, true)
                mTitleAdapter.setCheck(i)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mTitleAdapter, requireContext(), 0)
    }

    /**
     * An empty list is ignored. Page changes keep the title row, its scroll position and the
     * pager's checked fragment in step with the visible page.
     */
    private fun initPager(sortList: List<Sort>) {
        if (sortList.isEmpty())
            return
        mPagerAdapter = FragmentPagerAdapter(
            childFragmentManager, sortList, this,
            lifecycle
        )
        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = mPagerAdapter
        // Keeps two pages on each side of the current one alive while swiping.
        requireView().findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    mTitleAdapter.setCheck(position)
                    requireView().findViewById<RecyclerView>(R.id.rvSort)
                        .scrollToPosition(position)
                    mPagerAdapter?.setCheckFragment(position)
                }
            })
    }

    /**
     * 天空分割
     */
    internal fun segmentation() {
        // The snapshot is taken on the IO dispatcher and the engine call is made on Main. If no
        // snapshot can be taken, nothing further happens. A result bitmap without alpha shows the
        // flow_not_sky message; the buffer result is ignored and failures show the engine's
        // message.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = captureCover()
            bitmap?.let { bit ->
                val config = EngineManager.getMattingConfig(1)
                withContext(Dispatchers.Main) {
                    if (config != null) {
                        EngineManager.asyncSegmentation(
                            bit,
                            config,
                            object : OnEngineSegmentationListener {
                                override fun onSuccess(bitmap: Bitmap) {
                                    if (!FlowUtils.hasAlpha(bitmap)) {
                                        onToast(getString(R.string.flow_not_sky))
                                    }
                                }

                                override fun onSuccess(
                                    buffer: ByteBuffer,
                                    width: Int,
                                    height: Int
                                ) {
                                }

                                override fun onFail(code: Int, msg: String) {
                                    onToast(msg)
                                }
                            })
                    } else {
                        // When the view model allows a download, the attempt is recorded with
                        // addDownModel and the model is fetched. A successful download reruns
                        // segmentation, which takes a fresh snapshot and looks up the config
                        // again; otherwise only a toast is shown.
                        if (mSegmentationViewModel.isCancelDownloadModel()) {
                            mSegmentationViewModel.addDownModel()
                            val modelHelper = ModelAssetHelper().apply {
                                checkModel(false)
                            }
                            startDownModel(modelHelper, { _: String, _: String ->
                                segmentation()
                            }, {
                                onToast("Model file does not exist")
                            })
                        } else
                            onToast("Model file does not exist")
                    }
                }
            }
        }
    }

    /**
     * Renders the current scene into a bitmap whose longer side is 720. A previewAsp of 16/9 gives
     * 720x405, and 9/16 gives 405x720. A copy of the scene goes into a new VirtualVideo, which is
     * released on both outcomes. Returns null when there is no scene or the snapshot fails.
     */
    internal fun captureCover(): Bitmap? {
        val width: Int
        val height: Int
        val asp = ValueManager.previewAsp
        if (asp > 1) {
            width = 720
            height = (720 / asp).toInt()
        } else {
            width = (720 * asp).toInt()
            height = 720
        }
        val scene: Scene? = mFlowViewModel.shortVideo.mediaInfo.scene
        scene?.let {
            val video = VirtualVideo()
            video.addScene(it.copy())
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (video.getSnapshot(requireContext(), 1.0f, bitmap, true)) {
                video.release()
                return bitmap
            } else {
                video.release()
            }
        }
        return null
    }

    /**
     * A non-null skyInfo replaces the sky; null removes it. Both paths finish with the same
     * refresh steps at the end.
     */
    internal fun setSky(skyInfo: SkyInfo?) {
        var undo: MediaUndo? = null
        val mediaInfo = mFlowViewModel.shortVideo.mediaInfo
        if (skyInfo != null) {
            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_n)

            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            val m = skyInfo.getMedia()
            if (m != null) {
                // The undo text uses flow_undo_revise when mediaInfo already has animations and
                // flow_undo_increase otherwise.
                val msg = if (mediaInfo.getAnimSize() > 0)
                    getString(R.string.flow_undo_media) + " " + getString(R.string.flow_undo_revise) + " " + getString(R.string.flow_menu_sky)
                else
                    getString(R.string.flow_undo_media) + " " + getString(R.string.flow_undo_increase) + " " + getString(R.string.flow_menu_sky)
                // A new sky replacing an old one is centred on the old rectangle. Its smaller
                // half-extent is half the old rectangle's smaller side, and its aspect is
                // corrected for the preview. Example: old rect 0.2–0.8 by 0.3–0.7 gives dis 0.2. A
                // 1920x1080 image (srcWidth 1.778) on a 0.5625 preview gets dstHeight 0.2 and
                // dstWidth 0.632, so it spans -0.132 to 1.132 across and 0.3 to 0.7 down. The old
                // angle is kept.
                mediaInfo.skyInfo?.getMedia()?.let { backMedia ->
                    val srcWidth = m.width * 1f / m.height
                    val ar = backMedia.showRectF
                    val dis = min(ar.width(), ar.height()) / 2
                    var dstWidth: Float
                    var dstHeight: Float
                    if (srcWidth > ValueManager.previewAsp) {
                        dstHeight = dis
                        dstWidth = srcWidth * dstHeight / ValueManager.previewAsp
                    } else {
                        dstWidth = dis
                        dstHeight = dstWidth / srcWidth * ValueManager.previewAsp
                    }
                    m.showRectF = RectF(
                        ar.centerX() - dstWidth, ar.centerY() - dstHeight,
                        ar.centerX() + dstWidth, ar.centerY() + dstHeight
                    )
                    m.showAngle = backMedia.showAngle
                } ?: also {
                    val srcWidth = m.width * 1.0f / m.height
                    var dstWidth: Float
                    var dstHeight: Float
                    if (srcWidth > ValueManager.previewAsp) {
                        dstHeight = 0.5f
                        dstWidth = srcWidth * dstHeight / ValueManager.previewAsp
                    } else {
                        dstWidth = 0.5f
                        dstHeight = dstWidth / srcWidth * ValueManager.previewAsp
                    }
                    m.showRectF = RectF(
                        0.5f - dstWidth, 0.5f - dstHeight,
                        0.5f + dstWidth, 0.5f + dstHeight
                    )
                }
                // Taken before mediaInfo.skyInfo changes, so the copied state is the one before
                // this edit.
                undo = saveUndo(msg)

                // skyInfo is assigned even when there is no media object; in that case only the
                // error toast follows and the engine is not told.
                mediaInfo.skyInfo = skyInfo
                val mediaObject = mediaInfo.getMediaObject()
                if (mediaObject != null) {
                    EngineManager.modifyExtra(
                        mediaObject,
                        true
                    )
                } else {
                    onToast(getString(R.string.flow_media_error))
                }
            } else {
                // Without media nothing in mediaInfo changes, but the "none" button is already
                // enabled and the refresh steps below still run.
                onToast(getString(R.string.flow_media_error))
            }
        } else {
            // The undo copy is taken while the old sky is still in mediaInfo.
            undo = saveUndo(getString(R.string.flow_undo_media) + " " + getString(R.string.flow_undo_delete) + " " + getString(
                R.string.flow_menu_sky))

            requireView().findViewById<ImageView>(R.id.ivNone)
                .setImageResource(R.drawable.flow_ic_none_p)

            requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = false
            mediaInfo.skyInfo = null
            mediaInfo.getMediaObject()?.let {
                EngineManager.modifyExtra(
                    it,
                    false
                )
            }
        }
        // Repositions the frame for the new sky, rebuilds the draft, refreshes the pager's
        // selection marks and passes the undo, which is null after the first change.
        showFrame()
        mFlowViewModel.onRefresh(ProjectDraftBuild)
        mPagerAdapter?.refreshSelected()
        mFlowViewModel.onModifyDraft(undo)
    }

    /**
     * An empty showRectF is first set to the whole preview (0,0,1,1) and pushed to the media. The
     * rectangle is then scaled to preview pixels and the angle negated back for the frame. With no
     * sky, the frame gets an empty rectangle.
     */
    private fun showFrame() {
        mFlowViewModel.shortVideo.mediaInfo.skyInfo?.getMedia()?.let { media ->
            var rectF = media.showRectF
            if (rectF.isEmpty) {
                rectF = RectF(0f, 0f, 1f, 1f)
                media.showRectF = rectF
                media.refresh()
            }
            val frame = RectF(
                rectF.left * ValueManager.previewWidth,
                rectF.top * ValueManager.previewHeight,
                rectF.right * ValueManager.previewWidth,
                rectF.bottom * ValueManager.previewHeight
            )
            val angle = -media.showAngle.toFloat()
            mDragView.setData(frame, angle)
            return
        }
        mDragView.setShowRect(RectF())
    }

    /**
     * 恢复选择
     */
    private fun restoreSelected() {
        // Posted to the view pager, so it runs on a later main-thread pass than the adapter
        // assignment in initPager. The title is checked by the sky's sort id, and the resulting
        // lastCheck index drives both the scroll and the page.
        mFlowViewModel.shortVideo.mediaInfo.skyInfo?.let {
            requireView().findViewById<ViewPager2>(R.id.viewpager).post {
                mTitleAdapter.setCheck(it.sort.id)
                val position = mTitleAdapter.lastCheck
                requireView().findViewById<RecyclerView>(R.id.rvSort).scrollToPosition(position)
                requireView().findViewById<ViewPager2>(R.id.viewpager)
                    .setCurrentItem(position, false)

                requireView().findViewById<ImageView>(R.id.ivNone)
                    .setImageResource(R.drawable.flow_ic_none_n)

                requireView().findViewById<ImageView>(R.id.ivNone).isEnabled = true
            }
        }
    }

    /**
     * 保存撤销信息
     */
    private fun saveUndo(msg: String): MediaUndo? {
        // mIsModify is never reset here, so only the first edit in this fragment returns an undo;
        // later edits return null.
        if (!mIsModify) {//只在首次修改时保存
            mIsModify = true
            return MediaUndo(msg, mFlowViewModel.shortVideo.mediaInfo.onCopy())
        }
        return null
    }

    /**
     * 下载模型
     */
    internal fun startDownModel(
        modelService: ModelAssetHelper,
        callbackSuccess: (String, String) -> Unit,
        callbackFail: () -> Unit
    ) {
        // Progress is shown with one decimal, e.g. 0.456 becomes "45.6 %". Completion succeeds
        // only when both paths are non-null. Loading is hidden on every finish.
        modelService.startDownload(context, object : ModelAssetHelper.Callback {
            override fun begin() {
                showLoading(getString(R.string.common_downloading), true, true)
            }

            override fun progress(progress: Float) {
                val content = String.format("%.1f %%", progress * 100)
                showLoading(content, true, true)
            }

            override fun complete(bin: String?, param: String?) {
                hideLoading()
                if (bin != null && param != null)
                    callbackSuccess(bin, param)
                else
                    callbackFail()
            }

            override fun failed() {
                hideLoading()
                callbackFail()
            }
        })
    }

    override fun getLayoutId() = R.layout.flow_fragment_segmentation

    /**
     * The draft is saved before the listener closes the editor; the return value is always 0.
     */
    override fun onBackPressed(): Int {
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    /**
     * Releases the pager's fragments and clears Glide's memory cache after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mPagerAdapter?.release()
        Glide.get(requireActivity()).clearMemory()
    }

    /**
     * Returns the current sky's network id whatever sort is asked about, and "0" when there is no
     * sky or no id.
     */
    override fun getRestoreId(sort: Sort): String {
        mFlowViewModel.shortVideo.mediaInfo.skyInfo?.let {
            it.networkData?.let { it.id }?.let {
                return it
            }
        }
        return "0"
    }

    /**
     * A category counts as downloaded when a file named from its key plus ".mp4" exists under the
     * media path.
     */
    override fun isDownload(sort: Sort, category: CategoryInfo): Boolean {
        val key = FlowPathUtils.getKey(category.networkData.file) + ".mp4"
        val absolutePath = FlowPathUtils.getMediaPath(key)
        return FlowPathUtils.isDownload(absolutePath)
    }

    /**
     * An item already at its local path is applied at once. Otherwise it is copied from downPath
     * to localPath on the IO dispatcher, and setSky then runs on Main. A missing path on either
     * side shows the unknown-error toast.
     */
    override fun onCategory(sort: Sort, category: CategoryInfo, select: Int) {
        val skyInfo = SkyInfo(sort, category.networkData)
        val localPath = skyInfo.localPath
        if (FlowPathUtils.isDownload(localPath)) {
            setSky(skyInfo)
        } else {
            // 不存在
            val downPath = category.downPath
            if (localPath != null && downPath != null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    FileUtils.syncCopyFile(File(downPath), File(localPath), null)
                    withContext(Dispatchers.Main) {
                        setSky(skyInfo)
                    }
                }
            } else
                onToast(getString(R.string.flow_unknown_error))
        }
    }

    /**
     * Factory with no arguments; the fragment reads all its state from the shared view models.
     */
    companion object {
        @JvmStatic
        fun newInstance() = SegmentationFragment()
    }
}
