/*
 * Builds the tools tab of MainActivity from two buttons and three grids. A tap either stores a
 * mode in shared preferences and launches MainActivity's album launcher, opens a face or template
 * screen, or picks one image and forwards its path. Every launcher comes from the host activity,
 * so onViewCreated casts and stores the activity before initView wires the grids. Item order in
 * each list must match the index cases in that grid's click listener.
 */
package com.valvalin.kapic.tool

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.valvalin.kapic.GlideEngine
import com.valvalin.kapic.MainActivity
import com.valvalin.kapic.R
import com.valvalin.kapic.adapter.VideoBianjiAdapter
import com.valvalin.kapic.face.FaceChangeAgeActivity
import com.valvalin.kapic.face.FaceChangeSexActivity
import com.valvalin.kapic.face.FaceImageZengQiangActivity
import com.valvalin.kapic.face.FaceResultActivity
import com.valvalin.kapic.face.ImageStyleActivity
import com.valvalin.kapic.face.ImageWhiteOrBlackActivity
import com.valvalin.kapic.face.KaTongActivity
import com.valvalin.kapic.face.RepairPictureActivity
import com.dalrivio.camera.entry.CameraSdkInit
import com.zenrolin.mycommon.model.ItemViewModel
import com.zenrolin.mycommon.prefrences.PreferencesRepository

/**
 * Created through newInstance with no arguments, so all state is set up in onViewCreated.
 */
class ToolsFragment_new : Fragment() {
    /**
     * Host activity, which holds the album and camera launchers and the Configuration used below.
     */
    private var mActivity: MainActivity? = null
    var xiufuRy: RecyclerView? = null
    var hotRy: RecyclerView? = null
    var wanfaRy: RecyclerView? = null

    /**
     * Action chosen before selectImg runs; how the picked image is handled, and its actionType
     * extra, depend on it.
     */
    private var type = 0

    companion object {
        fun newInstance(): ToolsFragment_new {
            return ToolsFragment_new()
        }
    }
    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity; every click handler
        // uses the reference stored here.
        mActivity = requireActivity() as MainActivity
        initView()
        requireView().findViewById<ImageView>(R.id.bianji).setOnClickListener{
            // Stores -1 as SELECT_TYPE; every album-based entry here launches the same launcher,
            // and only this stored value differs between them.
            PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", -1)
            mActivity?.mAlbumActivityResultForEdit?.launch(null)
        }
        requireView().findViewById<ImageView>(R.id.xiangji).setOnClickListener{
            // Takes a fresh camera config from the activity's Configuration and adjusts it before
            // installing it with CameraSdkInit, ahead of the launch.
            val mConfiguration = mActivity?.mConfiguration
            val mCameraConfig = mConfiguration?.initCameraConfig()
            // If the activity or its Configuration is null, !! throws here instead of skipping the
            // launch.
            mCameraConfig!!.cameraSupport = 1
            mCameraConfig.isHideMusic = true //不需要视频内的音效
            CameraSdkInit.setCameraConfig(mCameraConfig)
            // Nothing is launched if the activity's camera launcher is null.
            mActivity?.mCameraContracts?.launch(null)  //使用相机
        }
    }
    val layoutId: Int
        get() = R.layout.fragment_tool_new
    fun initView() {
        // Views are looked up in the whole activity hierarchy, not only in this fragment's view; a
        // missing id leaves the field null, and that grid gets no adapter.
        hotRy = requireActivity().findViewById(R.id.hotRy)
        wanfaRy = requireActivity().findViewById(R.id.wanfaRy)
        xiufuRy = requireActivity().findViewById(R.id.xiufuRy)
        // One list variable is reused for all three grids, and each time it is bound to a new
        // list.
        var itemViewModels: MutableList<ItemViewModel> = ArrayList()
        itemViewModels.add(ItemViewModel("人像抠图", R.mipmap.tools_koutu))
        itemViewModels.add(ItemViewModel("人像美化", R.mipmap.tools_meihua))
        itemViewModels.add(ItemViewModel("图片加字", R.mipmap.toos_jiazi))
        itemViewModels.add(ItemViewModel("精美滤镜", R.mipmap.tools_lvjing))
        itemViewModels.add(ItemViewModel("魔法换天", R.mipmap.tools_huantian))
        itemViewModels.add(ItemViewModel("消除笔", R.mipmap.tools_xiaochu))
        // Tile index sets SELECT_TYPE as follows: 0 gives 2, 1 gives 6, 2 gives 4, 3 gives 3, 4
        // gives 1 and 5 gives 0; for example, the fifth tile (index 4) stores 1, the same value as
        // the fourth tile of the second grid.
        val adapter_hot = VideoBianjiAdapter(itemViewModels)
        if (hotRy != null) {
            hotRy!!.adapter = adapter_hot
        }
        adapter_hot.setListener(object : VideoBianjiAdapter.ItemClickListener {
            override fun onClick(i: Int) {
                // Indices outside 0 to 5 fall through the when and do nothing.
                when(i){
                    0->{
                        //人像抠图
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 2)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    1->{
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 6)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    2->{//图片加字
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 4)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    3->{//图片滤镜
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 3)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    4->{
                        //图片换背景
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 1)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                    5->{
                        //消除笔
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 0)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                }
            }
        })
        // Rebinding the variable leaves the list already passed to adapter_hot untouched.
        itemViewModels= mutableListOf()
        itemViewModels.add(ItemViewModel("祝福语", R.mipmap.tools_zhufu))
        itemViewModels.add(ItemViewModel("超清壁纸", R.mipmap.tools_bizhi))
        itemViewModels.add(ItemViewModel("精美头像", R.mipmap.tools_touxiang))
        itemViewModels.add(ItemViewModel("天空背景", R.mipmap.tools_sty_bg))
        // Second grid: the first three tiles open list screens, each with a fixed id string, and
        // the fourth reuses the album path with SELECT_TYPE 1.
        val adapter_edit = VideoBianjiAdapter(itemViewModels)
        if (wanfaRy != null) {
            wanfaRy!!.adapter = adapter_edit
        }
        adapter_edit.setListener(object : VideoBianjiAdapter.ItemClickListener {
            override fun onClick(i: Int) {
                when(i){
                    0->{
                        AEMakeActivity.start(requireActivity(), "6b243cb9e844401c95086f19b872988c")
                    }
                    1->{
                        WallpaperListActivity.start(requireActivity(), "cdc86bb7c7194f54811a86cec05e4850")
                    }
                    2->{
                        HeadListActivity.start(requireActivity(), "b4e6464111c74a18aabb2c7fb70b01f3")
                    }
                    3->{
                        PreferencesRepository.getDefaultInstance().setInt("SELECT_TYPE", 1)
                        mActivity?.mAlbumActivityResultForEdit?.launch(null)
                    }
                }
            }
        })
        itemViewModels= mutableListOf()
        itemViewModels.add(ItemViewModel("卡通头像", R.mipmap.tools_katong))
        itemViewModels.add(ItemViewModel("年龄变化", R.mipmap.tools_age))
        itemViewModels.add(ItemViewModel("照片漫画", R.mipmap.tools_manhua))
        itemViewModels.add(ItemViewModel("风格化", R.mipmap.tools_fengge))
        itemViewModels.add(ItemViewModel("老照片修复", R.mipmap.tools_old_img))
        itemViewModels.add(ItemViewModel("性别转换", R.mipmap.tools_sex))
        itemViewModels.add(ItemViewModel("黑白上色", R.mipmap.tools_heibai))
        itemViewModels.add(ItemViewModel("照片去雾", R.mipmap.tools_quwu))
        // Third grid: most tiles start a face activity directly; only the third picks an image
        // here first, and the last two share one activity, differing by the boolean passed to
        // start.
        val adapter_xiufu = VideoBianjiAdapter(itemViewModels)
        if (xiufuRy != null) {
            xiufuRy!!.adapter = adapter_xiufu
        }
        adapter_xiufu.setListener(object : VideoBianjiAdapter.ItemClickListener {
            override fun onClick(i: Int) {
                when(i){
                    0->{
                        startActivity(Intent(requireActivity(), KaTongActivity::class.java))
                    }
                    1->{
                        startActivity(Intent(requireActivity(), FaceChangeAgeActivity::class.java))
                    }
                    2->{
                        // type must be set before selectImg, since the result callback reads it
                        // later to choose the target screen.
                        type = 1
                        selectImg()
                    }
                    3->{
                        startActivity(Intent(requireActivity(), ImageStyleActivity::class.java))
                    }
                    4->{
                        startActivity(Intent(requireActivity(), RepairPictureActivity::class.java))
                    }
                    5->{
                        startActivity(Intent(requireActivity(), FaceChangeSexActivity::class.java))
                    }
                    6->{
                        ImageWhiteOrBlackActivity.start(requireActivity(), false)
                    }
                    7->{
                        ImageWhiteOrBlackActivity.start(requireActivity(), true)}
                }
            }
        })
    }

    /**
     * Opens the gallery for one compressed image; the result arrives later in the callback, which
     * reads type at that moment rather than when the picker opened.
     */
    private fun selectImg() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(1) // 最大图片选择数量
            .cutOutQuality(50) // 裁剪输出质量
            .isCompress(true) // 是否压缩
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // An empty result starts nothing; otherwise only the first item's
                    // androidQToPath is passed on as imgUrl, along with type as actionType.
                    if (result.isNotEmpty()) {
                                // type 1 goes to FaceResultActivity and type 2 to
                                // FaceImageZengQiangActivity; any other value starts nothing.
                                if (type == 1) {
                                    startActivity(
                                        Intent(requireContext(), FaceResultActivity::class.java)
                                            .putExtra(
                                                "imgUrl",
                                                result[0]!!.androidQToPath
                                            )
                                            .putExtra("actionType", type)
                                    )
                                }
                                if (type == 2) {
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            FaceImageZengQiangActivity::class.java
                                        )
                                            .putExtra(
                                                "imgUrl",
                                                result[0]!!.androidQToPath
                                            )
                                            .putExtra("actionType", type)
                                    )
                                }
                    }
                }

                // Cancelling the picker does nothing and leaves type as it was.
                override fun onCancel() {}
            })
    }

}
