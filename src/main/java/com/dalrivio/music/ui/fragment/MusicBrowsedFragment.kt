/*
 * Shows browsed music with delete buttons on top of BaseMusicFragment. The adapter is bound to the
 * view model's browsed list. Each browsed emission passes a copy to addBrowsedList, scrolls to the
 * top, redraws and toggles the empty view. refreshBrowsed runs once for each view, after the
 * observer is attached.
 */
package com.dalrivio.music.ui.fragment

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.helper.init
import com.dalrivio.music.R
import com.dalrivio.music.ui.adapter.MusicDataAdapter

class MusicBrowsedFragment : BaseMusicFragment() {

    override fun init() {
        super.init()
        initModel()
    }

    private fun initModel() {
        mViewModel.getBrowsedLiveData().observe(viewLifecycleOwner) {
            // A null emission shows the empty view and leaves the adapter's data as it was.
            if (it != null) {
                mViewModel.addBrowsedList(it.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(0)
                mMusicAdapter.notifyDataSetChanged()
                noneMusic(it.isEmpty())
            } else {
                noneMusic(true)
            }
        }
        mViewModel.refreshBrowsed()
    }

    companion object {

        @JvmStatic
        fun newInstance() = MusicBrowsedFragment()
    }

    override fun initRecycler() {
        mMusicAdapter = MusicDataAdapter(
            mViewModel.getBrowsedList(),
            delete = true
        )
        requireView().findViewById<RecyclerView>(R.id.rvMusic).init(
            mMusicAdapter,
            requireContext(),
            1
        )
    }

    /**
     * The ViewStub is inflated on the first call for each fragment view; later calls reuse the
     * inflated view and only change its visibility.
     */
    override fun noneMusic(show: Boolean) {
        (requireView().findViewById<View>(R.id.noMusic) as? ViewStub)?.let {
            // inflate replaces the stub in the hierarchy, so on later calls findViewById returns
            // the inflated view, the cast yields null, and the stored noneMusic is reused.
            noneMusic = it.inflate()
        }
        // tvNone lives inside the inflated layout, so its text is set only after the stub has been
        // inflated.
        requireView().findViewById<TextView>(R.id.tvNone).text = getString(R.string.music_none_browsed)
        noneMusic?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int = R.layout.music_fragment_music_collect

}
