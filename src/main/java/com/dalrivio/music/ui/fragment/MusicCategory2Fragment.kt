/*
 * Shows a paged list of the music in one category and lets the user play, collect, download or use
 * a track, reporting close and use actions to a host that implements OnMusicListener. init sets
 * the category on the fragment-scoped view model, builds the views, then feeds each PagingData
 * from that model into MusicPagedAdapter. Play status and progress from MusicPlayManager decide
 * which row is highlighted and how far it has played. Downloads are tracked in mDownList by a key
 * from CommonUtils.getKey, because the download callbacks receive only that key. Each row lookup
 * matches MusicInfo by networkData.id.
 */
package com.dalrivio.music.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.common.helper.bindArgument
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.music.R
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.bean.Sort
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.manager.MusicPlayManager.PlayStatue
import com.dalrivio.music.ui.adapter.FootAdapter
import com.dalrivio.music.ui.adapter.MusicPagedAdapter
import com.dalrivio.music.viewmodel.MusicCategoryViewModel
import com.dalrivio.music.viewmodel.MusicViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** 音乐分类二级页面 */
class MusicCategory2Fragment : BaseFragment(), DownLoadHelper.DownloadListener {

    /**
     * Scoped to the activity, so download, collect and browse changes made here reach other
     * screens that use the same model.
     */
    private val mViewModel by lazy { ViewModelProvider(requireActivity())[MusicViewModel::class.java] }
    /**
     * Scoped to this fragment; it holds the category id and the pagingData flow.
     */
    internal val mCategoryViewModel by lazy { ViewModelProvider(this)[MusicCategoryViewModel::class.java] }

    /**
     * Read from the arguments bundle that newInstance fills; it can be null, so every use goes
     * through a safe call.
     */
    private val mSort by bindArgument<Sort>(PARAM_CATEGORY)

    /**
     * Stays null unless the host context implements OnMusicListener, and then the close and
     * use-music actions do nothing.
     */
    private var mListener: OnMusicListener? = null

    private lateinit var mFootAdapter: FootAdapter
    private lateinit var mMusicAdapter: MusicPagedAdapter
    private var mNoneMusic: View? = null
    /**
     * Maps a download key to the MusicInfo being downloaded, so a callback can update that
     * object's status.
     */
    private val mDownList = mutableMapOf<String, MusicInfo>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnMusicListener) {
            mListener = context
        }
    }

    override fun getLayoutId(): Int = R.layout.music_fragment_music_category

    override fun init() {
        // Must run before pagingData is collected below; with no Sort the id passed is null.
        mCategoryViewModel.setCategory(mSort?.id)

        initView()
        initRecycler()
        // submitData returns before any page is shown; the empty view follows the presented pages.
        mMusicAdapter.addOnPagesUpdatedListener { if (view != null) noneMusic(mMusicAdapter.itemCount == 0) }
        lifecycleScope.launch {
            mCategoryViewModel.pagingData
                .catch {
                    // A failed flow shows the empty view and leaves any rows already shown in
                    // place.
                    noneMusic(true)
                }
                .collectLatest {
                    // collectLatest drops an older PagingData when a new one arrives, and the
                    // lifecycle overload of submitData does not suspend.
                    mMusicAdapter.submitData(lifecycle, it)
                }
        }
        MusicPlayManager.musicStatueLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // START and PAUSE both reset the drawn progress to 0; only PREPARE and DEFAULT
                // change the highlighted row.
                when (it) {
                    PlayStatue.STATUE_START -> {
                        mMusicAdapter.freshPlay(0F)
                    }
                    PlayStatue.STATUE_PAUSE -> {
                        mMusicAdapter.freshPlay(0F)
                    }
                    PlayStatue.STATUE_PREPARE -> {
                        // Linear scan over the loaded items only: if the prepared track is the
                        // third loaded row, position becomes 2; if it is not loaded, -1 clears the
                        // highlight.
                        var position = -1
                        val size = mMusicAdapter.itemCount
                        val musicPlay = MusicPlayManager.getMusic()
                        if (musicPlay != null && size > 0) {
                            for (i in 0 until size) {
                                val itemData = mMusicAdapter.getItemData(i)
                                val id = itemData?.networkData?.id
                                if (id == musicPlay.networkData.id) {
                                    position = i
                                    break
                                }
                            }
                        }
                        mMusicAdapter.setLastChecked(position)
                    }
                    PlayStatue.STATUE_DEFAULT -> {
                        mMusicAdapter.setLastChecked(-1)
                    }
                }
            }
        }
        // 播放进度刷新
        MusicPlayManager.musicProgressLiveData.observe(viewLifecycleOwner) {
            mMusicAdapter.freshPlay(it)
        }

        // 监听数据变动（音乐下载/收藏状态发生改变）
        mViewModel.getMusicDownloadLiveData().observe(viewLifecycleOwner) {
            // Same scan by id; a changed track that is not loaded is ignored, and a loaded one has
            // only its row redrawn.
            if (it != null) {
                val size = mMusicAdapter.itemCount
                var position = -1
                if (size > 0) {
                    for (i in 0 until size) {
                        val itemData = mMusicAdapter.getItemData(i)
                        val id = itemData?.networkData?.id
                        if (id == it.networkData.id) {
                            position = i
                            break
                        }
                    }
                }
                if (position > -1) {
                    mMusicAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun initView() {
        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        val btnClose = requireView().findViewById<ImageView>(R.id.btnClose)
        tvTitle.text = mSort?.name
        btnClose.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initRecycler() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.rvMusic)
        recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        recycler.setHasFixedSize(true)
        (recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mMusicAdapter = MusicPagedAdapter()
        // The footer's retry action asks the paged adapter to retry its failed load.
        mFootAdapter = FootAdapter(requireContext()) {
            mMusicAdapter.retry()
        }
        // The footer shows the load state for appended pages below the music rows.
        requireView().findViewById<RecyclerView>(R.id.rvMusic).adapter =
            mMusicAdapter.withLoadStateFooter(mFootAdapter)
        mMusicAdapter.setListener(object : MusicPagedAdapter.OnMusicListener {
            override fun onClickItem(position: Int) {
                // 再次点击当前项则停止播放
                setPlayMusic(if (mMusicAdapter.getLastChecked() == position) {
                    null
                } else {
                    mMusicAdapter.getItemData(position)
                })
            }

            override fun onPlayMusic(info: MusicInfo) {
                setPlayMusic(info)
            }

            override fun onCollage(position: Int, info: MusicInfo) {
                // The row is redrawn right away so its collect state shows the change.
                mViewModel.addCollect(info)
                mMusicAdapter.notifyItemChanged(position)
            }

            override fun onDownload(info: MusicInfo) {
                downloadMusic(info)
            }

            override fun onUseMusic(info: MusicInfo) {
                // The local path is passed on as it is, whatever the track's download state.
                mListener?.onUseMusic(info.localPath)
            }
        })
    }

    /** 设置播放的音乐 */
    private fun setPlayMusic(music: MusicInfo?) {
        if (music != null) {
            // Only a downloaded track is played and recorded as browsed; any other track starts a
            // download and does not play.
            if (music.downStatue == DownloadStatue.DOWN_SUCCESS) {
                MusicPlayManager.setMusic(music)
                mViewModel.addBrowsed(music)
            } else {
                downloadMusic(music)
            }
        } else {
            MusicPlayManager.setMusic(null)
        }
    }

    /**
     * 无音乐状态
     * @param isShow true-显示无音乐状态
     */
    internal fun noneMusic(isShow: Boolean) {
        if (mNoneMusic == null) {
            // The stub is inflated once and the result is cached, because after inflation the stub
            // is no longer in the view tree under that id.
            mNoneMusic = requireView().findViewById<ViewStub>(R.id.noMusic).inflate()
        }
        mNoneMusic?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onBackPressed(): Int {
        mListener?.onCancel()
        return -1
    }

    /** 下载音乐 */
    private fun downloadMusic(music: MusicInfo) {
        // When the fragment is detached there is no context, so the request is dropped.
        val context = context ?: return
        val url = music.url
        val key = CommonUtils.getKey(music.networkData.id, url)
        // When DownloadManager refuses, neither the status nor the map changes.
        if (DownloadManager.isCanDownload(context, music, key)) {
            // 设置下载状态
            music.downStatue = DownloadStatue.DOWN_ING
            mDownList[key] = music
            // This fragment is the listener, so completion and failure come back to
            // downloadCompleted and downloadFail with the same key.
            val task = DownloadManager.addDownload(key, url, music.localPath, this)
            task.start()
            // 通知刷新数据
            mViewModel.refreshDownloadMusic(music)
        }
    }

    override fun downloadProgress(key: String, progress: Float) {

    }

    /**
     * The callback knows only the key, not a row position, so the whole list is redrawn.
     */
    override fun downloadCompleted(key: String, filePath: String) {
        val music = mDownList[key]
        if (music != null) {
            music.downStatue = DownloadStatue.DOWN_SUCCESS
            mMusicAdapter.notifyDataSetChanged()
            // A collected track also triggers a refresh of the collect data so that list picks up
            // the new status.
            if (music.collect) {
                mViewModel.refreshCollect()
            }
        } else {
            mDownList.remove(key)
            mMusicAdapter.notifyDataSetChanged()
        }
    }

    /**
     * On failure the track's failNum grows by one and its key leaves the map, so a later download
     * registers it again.
     */
    override fun downloadFail(key: String, msg: String) {
        val music = mDownList[key]
        if (music != null) {
            music.failNum++
            if (music.collect) {
                mViewModel.refreshCollect()
            }
        }
        mDownList.remove(key)
        mMusicAdapter.notifyDataSetChanged()
    }

    companion object {
        // 获取分类参数
        private const val PARAM_CATEGORY = "category"

        /**
         * 启动分类详细页面
         * @param sort 分类实体类
         */
        @JvmStatic
        fun newInstance(sort: Sort): MusicCategory2Fragment {
            // The Sort travels in the arguments bundle rather than a constructor, so it is read
            // again through bindArgument when the fragment is recreated.
            val fragment = MusicCategory2Fragment()
            val bundle = Bundle()
            bundle.putParcelable(PARAM_CATEGORY, sort)
            fragment.arguments = bundle
            return fragment
        }
    }
}
