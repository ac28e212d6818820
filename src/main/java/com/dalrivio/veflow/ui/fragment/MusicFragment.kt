/*
 * Music editing panel that lists the tracks in the flow model's short video, keeps the selected
 * track in an activity-scoped MusicViewModel, and opens tool sub-menus in an overlay container.
 * Selection always goes through onClickSelected into MusicViewModel.setCurrent, and the
 * currentMusic observer then updates the menu mask and the adapter's checked item. changeMenuLevel
 * shows a child fragment in topFragment and hides the play button, and hideFragment reverses this.
 * While the overlay is visible, back presses go to that child first, and null selections are
 * ignored.
 */
package com.dalrivio.veflow.ui.fragment

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.init
import com.dalrivio.veflow.R
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.type.ProjectDraftMusic
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.listener.menu.OnMenuListener
import com.dalrivio.veflow.listener.menu.OnSpeedListener
import com.dalrivio.veflow.ui.adapter.BaseInfoAdapter
import com.dalrivio.veflow.ui.fragment.common.SpeedFragment
import com.dalrivio.veflow.ui.fragment.music.FadeFragment
import com.dalrivio.veflow.ui.fragment.music.MusicListFragment
import com.dalrivio.veflow.ui.fragment.music.NoiseFragment
import com.dalrivio.veflow.ui.fragment.music.VoiceChangerFragment
import com.dalrivio.veflow.ui.fragment.music.VolumeFragment
import com.dalrivio.veflow.viewmodel.MusicViewModel

/**
 * 音乐编辑页
 */
class MusicFragment : BaseFlowFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MusicFragment {
            return MusicFragment()
        }
    }

    /**
     * Taken from the activity's provider, so it outlives this fragment's view; onDestroyView
     * clears the selection for that reason.
     */
    private val mMusicViewModel: MusicViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }

    /**
     * Assigned in initAdded; reading it earlier throws.
     */
    private lateinit var mMusicAdapter: BaseInfoAdapter<MusicInfo>

    private var mGestureDetector: GestureDetector? = null

    /**
     * Last overlay opened by changeMenuLevel; onBackPressed asks it whether it is finished. It is
     * not cleared when hidden.
     */
    private var mCurrentFragment: BaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.flow_fragment_music
    }

    /**
     * initAdded runs before the observers are registered, so mMusicAdapter is set by the time the
     * currentMusic observer uses it.
     */
    override fun init() {
        initView()
        initAdded()
        mFlowViewModel.mPlayStatue.observe(viewLifecycleOwner) { status ->
            requireView().findViewById<ImageView>(R.id.btnPlay).setImageResource(if (status)
                R.drawable.flow_ic_pause
            else
                R.drawable.flow_ic_play)
        }

        // A selected track hides menuMask and checks its markId; no selection shows the mask and
        // passes -1 to the adapter to clear the check.
        mMusicViewModel.currentMusic.observe(viewLifecycleOwner) {
            it?.let {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.GONE
                mMusicAdapter.setLastChecked(it.markId)
            } ?: let {
                requireView().findViewById<View>(R.id.menuMask).visibility = View.VISIBLE
                mMusicAdapter.setLastChecked(-1)
            }
        }

        // Clears any selection left in the activity-scoped model, unless the overlay is already
        // visible.
        onClickSelected(null)
    }

    private fun initView() {
        // Each !! throws if the view is not yet created, so this must run after the view exists.
        view?.findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.flow_menu_audio)
        view?.findViewById<ImageView>(R.id.btnSure)!!.setOnClickListener {
            onBackPressed()
        }
        // Only starts or pauses the player; the icon changes through the mPlayStatue observer.
        // Nothing happens when mListener is null.
        view?.findViewById<ImageView>(R.id.btnPlay)!!.setOnClickListener {
            mListener?.let {
                if (it.getEditorView().isPlaying) {
                    it.onVideoPause()
                } else {
                    it.onVideoStart()
                }
            }
        }
        view?.findViewById<ImageView>(R.id.btnAdd)!!.setOnClickListener {
            newMusic()
        }
        view?.findViewById<ImageView>(R.id.btnDelete)!!.setOnClickListener {
            onClickDelete()
        }
        view?.findViewById<ImageView>(R.id.btnVoiceChanger)!!.setOnClickListener {
            onClickVoiceChange()
        }
        view?.findViewById<ImageView>(R.id.btnNoise)!!.setOnClickListener {
            onClickNoise()
        }
        view?.findViewById<ImageView>(R.id.btnFade)!!.setOnClickListener {
            onClickFade()
        }
        view?.findViewById<ImageView>(R.id.btnSpeed)!!.setOnClickListener {
            onClickSpeed()
        }
        view?.findViewById<ImageView>(R.id.btnVolume)!!.setOnClickListener {
            onClickVolume()
        }
    }

    private fun initAdded() {
        // Built over shortVideo.musicList; code here calls notifyDataSetChanged after that list
        // changes.
        mMusicAdapter = BaseInfoAdapter(mFlowViewModel.shortVideo.musicList)
        mMusicAdapter.setOnItemClickListener { _, _, position ->
            onClickSelected(mMusicAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdded).init(mMusicAdapter, requireContext(), 0)
        // Only onSingleTapUp acts; every callback returns false, so the detector never claims the
        // touch stream.
        mGestureDetector = GestureDetector(requireContext(), object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                // The check skips a redundant setCurrent(null) when nothing is selected.
                if (mMusicViewModel.currentMusic.value != null) {
                    onClickSelected(null)
                }
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent?) {
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }
        })
        // Returning false lets the RecyclerView keep its own scrolling and click handling after
        // the detector sees the event.
        requireView().findViewById<RecyclerView>(R.id.rvAdded).setOnTouchListener { v, event ->
            if (v is RecyclerView) {
                mGestureDetector?.onTouchEvent(event)
            }
            false
        }
    }

    /**
     * 从音乐库添加
     */
    private fun newMusic() {
        // Runs before the overlay opens; if the overlay is already visible, onClickSelected
        // ignores this null.
        onClickSelected(null)
        val list = MusicListFragment.newInstance()
        // The list hands its back press here: it closes and the music it picked is selected.
        list.setListener(object : OnMenuListener by mListener!! {
            override fun onCancel() {
                hideFragment(list)
                mMusicAdapter.notifyDataSetChanged()
                // hideFragment has already set topFragment to GONE, so this call is accepted. It
                // selects the first track, or clears the selection if the list is empty.
                onClickSelected(mFlowViewModel.shortVideo.musicList.firstOrNull())
            }
        })
        changeMenuLevel(list)
    }

    /**
     * 音量设置
     */
    private fun onClickVolume() {
        // Opens without a selected track, unlike the speed menu.
        changeMenuLevel(VolumeFragment.newInstance().apply {
            setListener(mListener)
        })
    }

    /**
     * 变速
     */
    private fun onClickSpeed() {
        // With no selected track, nothing opens.
        mMusicViewModel.currentMusic.value?.let { musicInfo ->
            changeMenuLevel(SpeedFragment.newInstance().apply {
                setListener(object : OnSpeedListener {
                    var play = false
                    // Falls back to 1f when mMusicInfo or its speed is null.
                    override val initValue get() = musicInfo.mMusicInfo?.speed ?: 1f

                    // Pauses, writes the speed, refreshes the draft, then resumes only if playback
                    // was running. Example: a track playing at 1f set to 2f pauses, stores 2f,
                    // refreshes and starts again.
                    override fun onChange(value: Float) {
                        play = mListener?.getEditorView()?.isPlaying ?: false
                        mListener?.onVideoPause()
                        musicInfo.mMusicInfo?.speed = value
                        mFlowViewModel.onRefresh(ProjectDraftMusic)
                        if (play) {
                            mListener?.onVideoStart()
                        }
                    }
                })
            })
        }

    }

    /**
     * 降噪
     */
    private fun onClickNoise() {
        changeMenuLevel(NoiseFragment.newInstance().apply {
            setListener(mListener)
        })
    }

    /**
     * 淡入淡出
     */
    private fun onClickFade() {
        changeMenuLevel(FadeFragment.newInstance().apply {
            setListener(mListener)
        })
    }

    /**
     * 变声
     */
    private fun onClickVoiceChange() {
        changeMenuLevel(VoiceChangerFragment.newInstance().apply {
            setListener(mListener)
        })
    }

    /**
     * 删除当前选择
     */
    private fun onClickDelete() {
        // Removes the first track whose markId matches the selection; break ends the loop at once,
        // so the iterator is never advanced over the changed list.
        mMusicViewModel.currentMusic.value?.let {
            val musicList = mFlowViewModel.shortVideo.musicList
            for (item in musicList) {
                if (item.markId == it.markId) {
                    musicList.remove(item)
                    break
                }
            }
            // The list redraws first, then the selection clears, then the draft refreshes with the
            // shorter list.
            mMusicAdapter.notifyDataSetChanged()
            onClickSelected(null)
            mFlowViewModel.onRefresh(ProjectDraftMusic)
        }
    }

    /**
     * While the overlay is visible, null is ignored but a track still selects. For example, an
     * item tap with a sub-menu open switches tracks, while an empty-list tap keeps the selection.
     */
    private fun onClickSelected(musicInfo: MusicInfo?) {
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            if (musicInfo == null) {
                return
            }
        }
        mMusicViewModel.setCurrent(musicInfo)
    }

    private fun changeMenuLevel(f: BaseFragment) {
        mCurrentFragment = f
        requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.VISIBLE
        // replace keeps at most one child in topFragment.
        childFragmentManager.beginTransaction().replace(R.id.topFragment, f).commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
    }

    private fun hideFragment(f: BaseFragment) {
        // The child is removed only if the overlay was visible, but the play button is always
        // shown again.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.topFragment).visibility = View.GONE
            childFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
    }

    override fun onBackPressed(): Int {
        // A child returning -1 from onBackPressed is closed; other values keep it open. Either
        // way, the panel stays.
        if (requireView().findViewById<FrameLayout>(R.id.topFragment).visibility == View.VISIBLE) {
            if (mCurrentFragment?.onBackPressed() == -1) {
                mCurrentFragment?.let {
                    hideFragment(it)
                }
            }
            return 0
        }
        // With no overlay open, back saves the draft and hands control back through onCancel.
        mFlowViewModel.saveDraft()
        mListener?.onCancel()
        return 0
    }

    /**
     * Clears the selection because the activity-scoped model would otherwise keep it for the next
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DragHelper.release()
        mMusicViewModel.setCurrent(null)
    }
}
