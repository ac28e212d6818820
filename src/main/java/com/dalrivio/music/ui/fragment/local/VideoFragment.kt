/*
 * Shows the local video list in a RecyclerView and passes the local path of a tapped item to an
 * optional listener. On init, the adapter is built over the video list held by the activity-scoped
 * view model. A coroutine then collects the results of refreshVideo, stores each result back into
 * the view model, shows the empty-state stub for an empty result and redraws the adapter. The
 * adapter must exist before collection starts, because the collector calls notifyDataSetChanged on
 * it.
 */
package com.dalrivio.music.ui.fragment.local

import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannovo.widget.loading.CustomLoadingView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.music.R
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.ui.adapter.MusicLocalAdapter
import com.dalrivio.music.viewmodel.MusicLocalViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

class VideoFragment : BaseFragment() {
    /**
     * Scoped to the activity, so every fragment of the same activity gets this view model instance
     * and shares its video list.
     */
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity())[MusicLocalViewModel::class.java]
    }
    private var mListener: OnMusicListener? = null
    /**
     * Null until the empty-state stub is first inflated; after that it holds the inflated view, so
     * later calls only make it visible again.
     */
    private var mStubVideoNone: View? = null
    internal lateinit var mVideoAdapter: MusicLocalAdapter

    override fun getLayoutId(): Int {
        return R.layout.music_fragment_music_local_video
    }

    override fun init() {
        initRecycler()

        lifecycleScope.launch {
            mViewModel.refreshVideo()
                .onCompletion {
                    // Runs when the flow ends, whether normally, with an error or on cancellation,
                    // so the loading view is hidden in every case; nothing is done if the view is
                    // already gone by then.
                    view?.findViewById<CustomLoadingView>(R.id.loading)?.visibility =
                        View.GONE
                }
                .collectLatest {
                    mViewModel.setVideoList(it)
                    if (it.size <= 0) {
                        showNoneVideo()
                    }
                    mVideoAdapter.notifyDataSetChanged()
                }
        }
    }

    private fun initRecycler() {
        mVideoAdapter = MusicLocalAdapter(mViewModel.getVideoList())
        // Throws if init runs before the fragment's view has been created.
        view!!.findViewById<RecyclerView>(R.id.rvVideo).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mVideoAdapter
            setHasFixedSize(true)
        }
        // If no listener has been set, taps do nothing.
        mVideoAdapter.setOnItemClickListener { _, _, position ->
            mListener?.onUseMusic(mVideoAdapter.getItem(position).localPath)
        }
    }

    internal fun showNoneVideo() {
        // A ViewStub can be inflated only once, and inflating takes it out of the hierarchy, so
        // the inflated view is kept instead of being looked up again.
        if (mStubVideoNone == null) {
            mStubVideoNone =
                view!!.findViewById<ViewStub>(R.id.stubVideoNone).inflate()
        } else {
            mStubVideoNone?.visibility = View.VISIBLE
        }
    }

    fun setListener(listener: OnMusicListener?) {
        mListener = listener
    }

    companion object {
        @JvmStatic
        fun newInstance(): VideoFragment {
            return VideoFragment()
        }
    }
}
