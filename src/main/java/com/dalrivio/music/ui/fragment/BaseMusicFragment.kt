/*
 * Shared base for the music list fragments: it ties player status, playback progress and download
 * state LiveData to a MusicDataAdapter that the subclass builds, and routes row and child-view
 * clicks to play, collect, download, use or delete actions. init runs initRecycler first so
 * mMusicAdapter is assigned before the observers and click listeners use it. Downloads started
 * here are kept in mDownList by key. The DownLoadHelper callbacks look items up there to mark them
 * finished or count a failure, then tell the view model.
 */
package com.dalrivio.music.ui.fragment

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.download.DownloadManager.isCanDownload
import com.dalrivio.common.download.DownloadStatue.DOWN_ING
import com.dalrivio.common.download.DownloadStatue.DOWN_SUCCESS
import com.dalrivio.common.utils.CommonUtils.getKey
import com.dalrivio.music.R
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.manager.MusicPlayManager.PlayStatue.STATUE_DEFAULT
import com.dalrivio.music.manager.MusicPlayManager.PlayStatue.STATUE_PAUSE
import com.dalrivio.music.manager.MusicPlayManager.PlayStatue.STATUE_PREPARE
import com.dalrivio.music.manager.MusicPlayManager.PlayStatue.STATUE_START
import com.dalrivio.music.ui.adapter.MusicDataAdapter
import com.dalrivio.music.viewmodel.MusicViewModel

abstract class BaseMusicFragment : BaseFragment(), DownLoadHelper.DownloadListener {
    protected var noneMusic: View? = null
    protected var mListener: OnMusicListener? = null
    /**
     * Keyed by the value getKey builds from the network id and URL; filled in downloadMusic and
     * read by downloadCompleted and downloadFail.
     */
    private val mDownList = mutableMapOf<String, MusicInfo>()
    /**
     * Scoped to the host activity, so every fragment of this type in that activity shares one
     * MusicViewModel.
     */
    protected val mViewModel by lazy { ViewModelProvider(requireActivity()).get(MusicViewModel::class.java) }
    /**
     * Assigned only in the subclass's initRecycler; any read before init has called it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mMusicAdapter: MusicDataAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements OnMusicListener receives onUseMusic; otherwise mListener
        // stays null and the use button does nothing.
        if (context is OnMusicListener)
            mListener = context
    }

    /**
     * The three subclasses override this, call super first and then attach their own list
     * observer.
     */
    override fun init() {
        initRecycler()
        initModel()
        initAdapter()
    }

    abstract fun initRecycler()

    private fun initModel() {
        //代理播放器状态数据更新
        MusicPlayManager.musicStatueLiveData.observe(viewLifecycleOwner) {
            when (it) {
                STATUE_START, STATUE_PAUSE -> mMusicAdapter.freshPlay()
                // Default status clears the highlighted row by setting lastChecked to -1.
                STATUE_DEFAULT -> {
                    mMusicAdapter.lastChecked = -1
                }
                // Preparing a track highlights its row by network id: if the current music matches
                // data[2], lastChecked becomes 2; with no match, no current music or an empty list
                // it becomes -1.
                STATUE_PREPARE -> {
                    val position =
                        if (mMusicAdapter.data.isNotEmpty() && MusicPlayManager.getMusic() != null)
                            mMusicAdapter.data.indexOfFirst {
                                it.networkData.id == MusicPlayManager.getMusic()?.networkData?.id
                            } else -1
                    mMusicAdapter.lastChecked = position
                }
                else -> {}
            }
        }
        //代理播放器进度更新
        MusicPlayManager.musicProgressLiveData.observe(viewLifecycleOwner) {
            mMusicAdapter.freshPlay(it)
        }
        //代理Adapter下载状态更新
        mViewModel.getMusicDownloadLiveData().observe(viewLifecycleOwner) {
            it?.let {
                // Only the first row with the same network id takes the new download state, and
                // only that row is redrawn; no match means no redraw.
                var fresh: Int? = null
                if (mMusicAdapter.data.isNotEmpty()) {
                    for ((index, value) in mMusicAdapter.data.withIndex()) {
                        //如果两个数据的id相同，则进行更新
                        if (value.networkData.id == it.networkData.id) {
                            value.downStatue = it.downStatue
                            fresh = index
                            break
                        }
                    }
                }
                fresh?.let { f ->
                    mMusicAdapter.notifyItemChanged(f)
                }
            }
        }
    }

    private fun initAdapter() {
        // Child clicks fire only for the ids registered here, so a new button needs its id both
        // here and in the when below.
        mMusicAdapter.addChildClickViewIds(
            R.id.ivPlay,
            R.id.ivCollage,
            R.id.ivDown,
            R.id.btnUse,
            R.id.ivDelete
        )
        //2.1 设置子控件监听器
        mMusicAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mMusicAdapter.getItem(position)
            when (view.id) {
                R.id.ivPlay -> {
                    setPlayMusic(item)
                }
                R.id.ivCollage -> {
                    mViewModel.addCollect(item)
                    // The row is redrawn right after addCollect so it shows any change that call
                    // made to the item.
                    mMusicAdapter.notifyItemChanged(position)
                }
                R.id.ivDown -> {
                    downloadMusic(item)
                }
                R.id.btnUse -> {
                    mListener?.onUseMusic(item.localPath)
                }
                R.id.ivDelete -> {
                    mViewModel.deleteBrowsed(item)
                }
            }
        }

        //2.2 设置item监听器
        mMusicAdapter.setOnItemClickListener { _, _, p ->
            val item = if (p == mMusicAdapter.lastChecked) null else mMusicAdapter.getItem(p)
            setPlayMusic(item)
        }
    }

    private fun setPlayMusic(music: MusicInfo?) {
        if (music != null) {
            // Only music with DOWN_SUCCESS is played and added to the browsed list; any other
            // state starts a download instead.
            if (music.downStatue == DOWN_SUCCESS) {
                MusicPlayManager.setMusic(music)
                mViewModel.addBrowsed(music)
            } else {
                downloadMusic(music)
            }
        } else MusicPlayManager.setMusic(null)
    }

    /**
     *  下载文件
     */
    private fun downloadMusic(music: MusicInfo) {
        // With no context, such as when the fragment is detached, nothing happens; when
        // isCanDownload returns false, nothing changes either.
        context?.let {
            val url = music.url
            val key = getKey(music.networkData.id, url)
            if (isCanDownload(it, music, key)) {
                // The item is marked and stored under its key before start, so the callbacks can
                // find it when they fire.
                music.downStatue = DOWN_ING
                mDownList[key] = music
                DownloadManager.addDownload(key, url, music.localPath, this).start()
                mViewModel.refreshDownloadMusic(music)
            }
        }
    }

    override fun downloadProgress(key: String, progress: Float) {
    }

    /**
     * For a tracked key the item is marked done, the list redrawn, the collect list refreshed if
     * the item is collected, and the view model told; an unknown key only causes a redraw.
     */
    override fun downloadCompleted(key: String, filePath: String) {
        val mData = mDownList[key]
        if (mData != null) {
            mData.downStatue = DOWN_SUCCESS
            mMusicAdapter.notifyDataSetChanged()
            if (mData.collect) mViewModel.refreshCollect()
            mViewModel.refreshDownloadMusic(mData)
            return
        }
        mDownList.remove(key)
        mMusicAdapter.notifyDataSetChanged()
    }

    /**
     * A failure increments failNum on the tracked item and tells the view model, then the key is
     * removed from mDownList in every case.
     */
    override fun downloadFail(key: String, msg: String) {
        val music = mDownList[key]
        music?.let {
            it.failNum++
            if (it.collect) mViewModel.refreshCollect()
            mViewModel.refreshDownloadMusic(it)
        }
        mDownList.remove(key)
        mMusicAdapter.notifyDataSetChanged()
    }

    /**
     * None界面显示
     */
    abstract fun noneMusic(show: Boolean)

}
