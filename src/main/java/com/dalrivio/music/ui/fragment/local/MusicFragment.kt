/*
 * Lists local music from the activity-scoped MusicLocalViewModel and passes the local path of a
 * tapped track to an OnMusicListener. init builds the adapter first, because the collector later
 * calls mMusicAdapter. It then collects the refreshMusic flow. Each emission is stored with
 * setMusicList, shows the empty-state stub when the list is empty and redraws the adapter. When
 * the flow ends, the loading view is hidden.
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
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.ui.adapter.MusicLocalAdapter
import com.dalrivio.music.viewmodel.MusicLocalViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

class MusicFragment : BaseFragment() {

    private var mListener: OnMusicListener? = null

    private lateinit var mMusicAdapter: MusicLocalAdapter


    /**
     * Taken from the activity, so the music list it holds is shared with other users of
     * MusicLocalViewModel in that activity.
     */
    internal val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicLocalViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MusicFragment = MusicFragment()
    }

    override fun getLayoutId() = R.layout.music_fragment_music_local_music


    override fun init() {
        initRecycler()
        lifecycleScope.launch {
            // onCompletion runs however the flow ends, whether normally, with an error or by
            // cancellation, so the loading indicator never stays on screen. view?. skips the
            // update once the fragment no longer has a view.
            mViewModel.refreshMusic().onCompletion {
                view?.findViewById<CustomLoadingView>(R.id.loading)?.visibility = View.GONE
            }.collectLatest {
                mViewModel.setMusicList(it)
                // A size of zero, for example an emission of an empty list, shows the empty-state
                // stub. A later non-empty list does not hide it again.
                if (it.size <= 0)
                    showNoneMusic()
                mMusicAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun initRecycler() {
        // The adapter is built from getMusicList(), and notifyDataSetChanged redraws from that
        // list.
        mMusicAdapter = MusicLocalAdapter(mViewModel.getMusicList())
        requireView().findViewById<RecyclerView>(R.id.rvMusic).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mMusicAdapter
            setHasFixedSize(true)
        }
        mMusicAdapter.setOnItemClickListener { _, _, position ->
            mListener?.onUseMusic((mMusicAdapter.getItem(position) as MusicInfo).localPath)
        }
    }

    private var mStubMusicNone: View? = null

    /**
     * A ViewStub can be inflated only once. The inflated view is therefore kept in mStubMusicNone,
     * and later calls only make it visible again.
     */
    internal fun showNoneMusic() {
        if (mStubMusicNone == null) {
            mStubMusicNone = requireView().findViewById<ViewStub>(R.id.stubMusicNone).inflate()
        } else if (mStubMusicNone != null) {
                mStubMusicNone!!.visibility = View.VISIBLE
            }
        }

    fun setListener(listener: OnMusicListener?) {
        mListener = listener
    }
}
