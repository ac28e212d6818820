/*
 * Shows recommended music on top of BaseMusicFragment, with its adapter bound to the view model's
 * recommend list. Recommend results arrive as a Result. On success the list is copied into
 * addRecommendList, scrolled to the top, redrawn, and the empty view is toggled. On failure a
 * toast is shown along with the empty view. Unlike the browsed and collect fragments, it starts no
 * load of its own.
 */
package com.dalrivio.music.ui.fragment

import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.helper.init
import com.dalrivio.music.R
import com.dalrivio.music.ui.adapter.MusicDataAdapter

class MusicRecommendFragment : BaseMusicFragment() {

    override fun init() {
        super.init()
        initModel()
    }

    private fun initModel() {
        mViewModel.getRecommendLiveData().observe(viewLifecycleOwner) {
            // getOrNull gives null for a failed Result, so the else branch handles failures and
            // shows the Result's string form as the toast.
            val data = it.getOrNull()
            if (data != null) {
                mViewModel.addRecommendList(data.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.rvMusic)
                    .scrollToPosition(0)
                mMusicAdapter.notifyDataSetChanged()
                noneMusic(data.isEmpty())
            } else {
                onToast(it.toString())
                noneMusic(true)
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(): MusicRecommendFragment {
            return MusicRecommendFragment()
        }
    }

    override fun initRecycler() {
        mMusicAdapter = MusicDataAdapter(
            mViewModel.getRecommendList()
        )
        // Uses the same rvMusic id, but in a different layout from the browsed and collect
        // fragments.
        requireView().findViewById<RecyclerView>(R.id.rvMusic).init(
            mMusicAdapter,
            requireContext(),
            1
        )
    }

    /**
     * The ViewStub is inflated on the first call for each fragment view; later calls change only
     * visibility.
     */
    override fun noneMusic(show: Boolean) {
        (requireView().findViewById<View>(R.id.noMusic) as? ViewStub)?.let {
            // Runs only while R.id.noMusic still resolves to the stub; after that the stored view
            // is reused.
            noneMusic = it.inflate()
        }
        noneMusic?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int = R.layout.music_fragment_music_list
}
