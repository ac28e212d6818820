/*
 * Shows collected music on top of BaseMusicFragment, with its adapter bound to the view model's
 * collect list. Each collect emission passes a copy to addCollectList, scrolls to the top, redraws
 * and toggles the empty view. refreshCollect runs after the observer is attached. The base class
 * also calls it after a collected item finishes or fails a download.
 */
package com.dalrivio.music.ui.fragment

import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.helper.init
import com.dalrivio.music.R
import com.dalrivio.music.ui.adapter.MusicDataAdapter

class MusicCollectFragment : BaseMusicFragment() {

    override fun init() {
        super.init()
        initModel()
    }

    private fun initModel() {
        mViewModel.getCollectLiveData().observe(viewLifecycleOwner) {
            // A null emission shows the empty view without touching the adapter's data.
            if (it != null) {
                mViewModel.addCollectList(it.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(0)
                mMusicAdapter.notifyDataSetChanged()
                noneMusic(it.isEmpty())
            } else {
                noneMusic(true)
            }
        }
        mViewModel.refreshCollect()
    }

    companion object {
        @JvmStatic
        fun newInstance(): MusicCollectFragment {
            return MusicCollectFragment()
        }
    }

    override fun initRecycler() {
        // Unlike the browsed list, this adapter leaves the delete argument at its default.
        mMusicAdapter = MusicDataAdapter(
            mViewModel.getCollectList()
        )
        requireView().findViewById<RecyclerView>(R.id.rvMusic).init(
            mMusicAdapter,
            requireContext(),
            1
        )
    }

    /**
     * The ViewStub is inflated on the first call for each fragment view, and the shown text is
     * left as the layout defines it.
     */
    override fun noneMusic(show: Boolean) {
        (requireView().findViewById<View>(R.id.noMusic) as? ViewStub)?.let {
            // After the first inflate the stub has left the hierarchy, so the cast fails and later
            // calls only change visibility.
            noneMusic = it.inflate()
        }
        noneMusic?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int = R.layout.music_fragment_music_collect
}
