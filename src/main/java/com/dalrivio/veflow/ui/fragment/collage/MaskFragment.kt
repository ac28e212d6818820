/*
 * Lets the user pick a mask shape for the collage item currently held in the shared
 * CollageViewModel, and tune its edge colour, feather and edge thickness. The mask list comes from
 * MaskViewModel and is shown by MaskAdapter. A tap goes through setCategory, which may unzip the
 * mask first, then setMaskInfo. setMaskInfo stores the MaskInfo on the current collage, then
 * freshMaskInfo rebuilds the media object's maskObject from the controls, and maskRender gives the
 * MaskView overlay a matching render. Drags on the overlay come back through onChange, which
 * copies the new geometry into the same MaskInfo and rebuilds the maskObject again.
 */
package com.dalrivio.veflow.ui.fragment.collage

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alvaza.BaseVirtual
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.models.MaskObject
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.data.MaskInfo
import com.dalrivio.veflow.bean.type.MaskType
import com.dalrivio.veflow.ui.adapter.MaskAdapter
import com.dalrivio.veflow.ui.fragment.BaseDownloadFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.CollageViewModel
import com.dalrivio.veflow.viewmodel.MaskViewModel
import com.dalrivio.veflow.widget.ColorDragView
import com.dalrivio.veflow.widget.mask.CircularRender
import com.dalrivio.veflow.widget.mask.FiveStarRender
import com.dalrivio.veflow.widget.mask.LinearRender
import com.dalrivio.veflow.widget.mask.LoveRender
import com.dalrivio.veflow.widget.mask.MaskRender
import com.dalrivio.veflow.widget.mask.MaskView
import com.dalrivio.veflow.widget.mask.MirrorRender
import com.dalrivio.veflow.widget.mask.NoneRender
import com.dalrivio.veflow.widget.mask.QuadrilateralRender
import com.dalrivio.veflow.widget.mask.RectangleRender
import java.io.IOException
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MaskFragment : BaseDownloadFragment(), MaskView.OnMaskListener {
    /**
     * Each of these view getters does a fresh lookup on every access rather than caching the view.
     */
    private val rvMask get() = findViewById<RecyclerView>(R.id.rvMask)
    private val mask get() = findViewById<View>(R.id.mask)
    private val maskEdge get() = findViewById<View>(R.id.maskEdge)
    private val colorView get() = findViewById<ColorDragView>(R.id.colorView)
    private val barEclosion get() = findViewById<SeekBar>(R.id.barEclosion)
    private val barThickness get() = findViewById<SeekBar>(R.id.barThickness)
    /**
     * Both view models are scoped to the activity, so the mask list and the current collage are
     * shared with other fragments of that activity and survive this fragment's view being
     * recreated.
     */
    private val mMaskModel: MaskViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MaskViewModel::class.java)
    }

    private val mCollageViewModel: CollageViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CollageViewModel::class.java)
    }

    /**
     * The observer rebuilds the list each time data arrives, with a locally built "none" entry
     * first and already marked as downloaded. When the view model already holds a list, it skips
     * the refresh and only restores the selection from the current collage's mask id.
     */
    override fun init() {
        initView()
        initRvMask()
        mMaskModel.maskLiveData.observe(viewLifecycleOwner) { data ->
            data?.let {
                val dataList = ArrayList<CategoryInfo>()
                val noneData = NetworkData(getString(R.string.flow_none))
                dataList.add(CategoryInfo(noneData).apply {
                    downStatue = DownloadStatue.DOWN_SUCCESS
                })
                // Items whose mask file already exists on disk are marked DOWN_SUCCESS so the
                // adapter treats them as ready; a failed result adds nothing beyond the "none"
                // entry.
                data.getOrNull()?.let {
                    it.forEach { element ->
                        if (isDownload(element)) {
                            element.downStatue = DownloadStatue.DOWN_SUCCESS
                        }
                        dataList.add(element)
                    }
                }
                mMaskModel.setDataList(dataList)

                mCollageViewModel.currentCollage.value?.let {
                    // 锁定选中的位置
                    mCategoryAdapter.setLastChecked(it.maskInfo?.networkData?.id)
                }
                rvMask.scrollToPosition(mCategoryAdapter.lastChecked)
            }
        }
        if (mMaskModel.getDataList().size > 0) {
            mCollageViewModel.currentCollage.value?.let {
                // 锁定选中的位置
                mCategoryAdapter.setLastChecked(it.maskInfo?.networkData?.id)
            }
            rvMask.scrollToPosition(mCategoryAdapter.lastChecked)
        } else {
            mMaskModel.refresh()
        }
    }

    /**
     * Feather and edge size are stored as progress / max * 1, so both stay within 0..1; for
     * example, progress 50 of max 100 gives 0.5.
     */
    private val maxEclosion = 1
    private val maxThickness = 1

    /**
     * Created in initView and added to the container given by mListener; onDestroyView removes it
     * again.
     */
    private var mMaskView: MaskView? = null

    private fun initView() {
        mMaskView = MaskView(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setListener(this@MaskFragment)
        }
        mListener?.getContainer()?.addView(mMaskView)

        // The colour view pushes every change at once, while the seek bars only react when
        // fromUser is true. That way the progress values set in code further down do not write
        // back into the mask.
        colorView.setChangedListener(object : ColorDragView.OnColorListener {
            override fun onColor(startX: Int, percent: Int) {
                freshMaskInfo()
            }
        })
        barEclosion.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    freshMaskInfo()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        barThickness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    freshMaskInfo()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Restores the controls from an existing mask, which reverses the freshMaskInfo mapping:
        // feather 0.5 with max 100 sets progress 50. With no collage or no mask, only the colour
        // is reset, to black.
        mCollageViewModel.currentCollage.value?.maskInfo?.let {
            colorView.setSelectColor(it.edgeColor)
            barEclosion.progress =
                (it.feather / maxEclosion * barEclosion.max).toInt()
            barThickness.progress =
                (it.edgeSize / maxThickness * barThickness.max).toInt()
            maskRender(it)
        } ?: let {
            colorView.setSelectColor(Color.BLACK)
        }
    }

    /**
     * The adapter is built over the view model's list object itself. A tap first moves
     * lastChecked, and getCurrent then returns the tapped item. A ready item is applied at once;
     * anything else goes to downloadCategory.
     */
    private fun initRvMask() {
        mCategoryAdapter = MaskAdapter(mMaskModel.getDataList())

        init(rvMask, mCategoryAdapter, requireContext(), 0)
        mCategoryAdapter.setOnItemClickListener { _, _, position ->
            mCategoryAdapter.lastChecked = position
            mCategoryAdapter.getCurrent()?.also {
                if (it.downStatue == DownloadStatue.DOWN_SUCCESS ||
                    FlowPathUtils.isDownload(it.downPath)
                ) {
                    setCategory(it)
                } else {
                    downloadCategory(it)
                }
            }
        }
    }

    /**
     * Geometry from the live MaskView keyframe wins over the values saved in maskInfo, so
     * switching shapes keeps the user's current size, angle, centre and corner radius.
     */
    private fun maskRender(maskInfo: MaskInfo) {
        val size = mMaskView?.keyFrame?.size ?: maskInfo.size
        val angle = mMaskView?.keyFrame?.angle ?: maskInfo.angle
        val center = mMaskView?.keyFrame?.center ?: maskInfo.center
        val cornerRadius = mMaskView?.keyFrame?.cornerRadius ?: maskInfo.cornerRadius
        mListener?.getContainer()?.apply {
            val maskRender = getMaskRender(maskInfo.type)
            mCollageViewModel.currentCollage.value?.mediaObject?.let {
                var bounds = it.showRectF
                // With no showRectF yet, the media is fitted inside the container in 0..1
                // coordinates. For example, 1920x1080 media in a 1000x1000 container gives 1.778 >
                // 1, so h = (1 - 1/1.778) / 2 ≈ 0.219, and the bounds become RectF(0, 0.219, 1,
                // 0.781).
                if (bounds.isEmpty) {
                    val textRadio = 1.0f * it.width / it.height
                    val containerRadio = 1.0f * this.width / this.height
                    bounds =
                        if (textRadio > containerRadio) {//图片偏宽
                            val h = (1 - containerRadio / textRadio) / 2
                            RectF(0f, h, 1f, 1 - h)
                        } else {
                            val w = (1 - textRadio / containerRadio) / 2
                            RectF(w, 0f, 1 - w, 1f)
                        }
                }
                // Passes a copy of bounds so the render does not share the media object's RectF.
                // The container's pixel size is the show rect, and the media's rotation is passed
                // negated. The keyframe values are written after init.
                maskRender.init(
                    r = RectF(bounds), showRect = RectF(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat()
                    ), -it.showAngle
                )
                maskRender.keyframe.size = size
                maskRender.keyframe.angle = angle
                maskRender.keyframe.center = center
                maskRender.keyframe.cornerRadius = cornerRadius
            }
            // The render is set even when there is no media object, in which case it has not been
            // initialised.
            mMaskView?.setMaskRender(maskRender)
        }
    }

    /**
     * Id "0" is applied with no file checks. Otherwise an unpacked mask is used as is, and a
     * downloaded archive is unzipped on the IO dispatcher. The mask is then applied on Main, or
     * the IOException text is shown as a toast.
     */
    override fun setCategory(info: CategoryInfo) {
        val data = MaskInfo(info.networkData)
        if (info.networkData.id == "0") {
            setMaskInfo(data)
        } else if (FlowPathUtils.isDownload(data.localPath)) {
            setMaskInfo(MaskInfo(info.networkData))
        } else {
            val localPath = data.localPath
            val downPath = info.downPath
            // Without both paths there is nothing to unzip, so the user gets a generic error
            // instead.
            if (null == localPath || null == downPath) {
                onToast(getString(R.string.flow_unknown_error))
                return
            }
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FileUtils.unzip(downPath, localPath)
                    withContext(Dispatchers.Main) {
                        setMaskInfo(MaskInfo(info.networkData))
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        onToast(e.toString())
                    }
                }
            }
        }

    }

    /**
     * The new MaskInfo takes over the current overlay geometry, or defaults of size 0.5x0.5, angle
     * 0, centre (0,0) and corner 0. It must be stored on the collage before freshMaskInfo, which
     * reads it from there; then the overlay render is rebuilt.
     */
    private fun setMaskInfo(maskInfo: MaskInfo) {
        maskInfo.registered()
//        维持选中区域
        val size = mMaskView?.keyFrame?.size ?: BaseVirtual.SizeF(0.5f, 0.5f)
        val angle = mMaskView?.keyFrame?.angle ?: 0f
        val center = mMaskView?.keyFrame?.center ?: PointF(0f, 0f)
        val cornerRadius = mMaskView?.keyFrame?.cornerRadius ?: 0f
        maskInfo.size.set(size.width, size.height)
        maskInfo.angle = angle
        maskInfo.center.set(center)
        maskInfo.cornerRadius = cornerRadius
        mCollageViewModel.currentCollage.value?.maskInfo = maskInfo
        freshMaskInfo()
        maskRender(maskInfo)
    }

    /**
     * Readiness here depends only on whether the mask path derived from the item's file name
     * counts as downloaded.
     */
    private fun isDownload(item: CategoryInfo): Boolean {
        val path = FlowPathUtils.getMaskPath(item.networkData.file)
        return FlowPathUtils.isDownload(path)
    }

    /**
     * Copies the controls into the current mask, for example thickness progress 30 of 100 giving
     * edgeSize 0.3. It then rebuilds the media object's maskObject and refreshes the media. If the
     * collage has no mask, maskObject becomes null.
     */
    private fun freshMaskInfo() {
        mCollageViewModel.currentCollage.value?.let {
            it.maskInfo?.apply {
                edgeColor = colorView.getColor()
                feather = (1.0f * barEclosion.progress / barEclosion.max) * maxEclosion
                edgeSize = (1.0f * barThickness.progress / barThickness.max) * maxThickness
            }
            it.mediaObject.maskObject = it.maskInfo?.getMaskObject()
            it.mediaObject.refresh()
        }
    }

    /**
     * Besides picking the render, this sets the two panels' visibility. Quadrilateral and
     * rectangle hide both panels. Round, line, mirror, star and love show only maskEdge. Any other
     * type shows only mask and uses NoneRender.
     */
    private fun getMaskRender(type: MaskType): MaskRender {
        when (type) {
            MaskType.QUADRILATERAL -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.GONE
                return QuadrilateralRender(requireContext())
            }
            MaskType.ROUND -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.VISIBLE
                return CircularRender(requireContext())
            }
            MaskType.LINE -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.VISIBLE
                return LinearRender(requireContext())
            }
            MaskType.MIRROR -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.VISIBLE
                return MirrorRender(requireContext())
            }
            MaskType.STAR -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.VISIBLE
                return FiveStarRender(requireContext())
            }
            MaskType.LOVE -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.VISIBLE
                return LoveRender(requireContext())
            }
            MaskType.RECTANGLE -> {
                mask.visibility = View.GONE
                maskEdge.visibility = View.GONE
                return RectangleRender(requireContext())
            }
            else -> {
                mask.visibility = View.VISIBLE
                maskEdge.visibility = View.GONE
                return NoneRender(requireContext())
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.flow_fragment_mask

    companion object {
        @JvmStatic
        fun newInstance(): MaskFragment {
            return MaskFragment()
        }
    }

    /**
     * Removes the overlay added in initView, so a recreated view does not leave a second MaskView
     * in the container.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mListener?.getContainer()?.removeView(mMaskView)
    }

    /**
     * Touching the overlay pauses playback through the listener.
     */
    override fun onDown() {
        mListener?.onVideoPause()
    }

    /**
     * A null frame is ignored. Otherwise the frame's point list replaces the old points, and its
     * angle, centre, size and corner radius overwrite the mask, which is then turned into a fresh
     * maskObject for the media.
     */
    override fun onChange(frame: MaskObject.KeyFrame?) {
        frame?.let {
            mCollageViewModel.currentCollage.value?.also {
                it.maskInfo?.apply {
                    pointF.clear()
                    pointF.addAll(frame.pointFList)

                    angle = frame.angle
                    center.set(frame.center)
                    size.set(frame.size.width, frame.size.height)
                    cornerRadius = frame.cornerRadius
                }
                it.mediaObject.maskObject = it.maskInfo?.getMaskObject()
                it.mediaObject.refresh()
            }
        }
    }
}
