/*
 * Builds two pagers: a category pager whose pages come from MusicViewModel's sort result, and a
 * fixed six-tab pager whose titles come from a string array. init needs the view to exist, since
 * every lookup goes through requireView. The view model is taken from the activity, so any other
 * fragment of that activity that asks for MusicViewModel gets the same instance. onAttach keeps
 * the activity when it is an OnMusicListener, and initTabs hands it to the three local tabs, so
 * attach must come first. refreshSort starts the load; each result rebuilds the category adapter
 * and its dots, and a failure only shows a toast.
 */
package com.dalrivio.music.ui.fragment

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.music.R
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.ui.adapter.FragmentAdapter
import com.dalrivio.music.ui.fragment.local.ImportFragment
import com.dalrivio.music.ui.fragment.local.MusicFragment
import com.dalrivio.music.ui.fragment.local.VideoFragment
import com.dalrivio.music.viewmodel.MusicViewModel
import com.dalrivio.music.widget.PageIndicatorView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The music library: the category grid of the server (pages of [MusicSortFragment] with a dot per
 * page) above the tabs recommend, favourites, history and the local import, music and video.
 */
class MusicLibraryFragment : BaseFragment() {

    /**
     * Lazy, so it is first built inside init, once the fragment is attached to its activity.
     */
    private val mViewModel by lazy { ViewModelProvider(requireActivity())[MusicViewModel::class.java] }

    /**
     * Stays null when the host activity does not implement OnMusicListener; the local tabs then
     * receive null.
     */
    private var mListener: OnMusicListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnMusicListener) {
            mListener = context
        }
    }

    override fun getLayoutId(): Int = R.layout.music_fragment_music_library

    override fun init() {
        initSort()
        initTabs()
    }

    private fun initSort() {
        val vpSort = requireView().findViewById<ViewPager2>(R.id.vpSort)
        val indicator = requireView().findViewById<PageIndicatorView>(R.id.indicator)
        // Registered before any adapter exists, so it keeps the dots in step with swipes for every
        // adapter the observer sets later.
        vpSort.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator.setCurrentPosition(position)
            }
        })
        // Tied to the view's lifecycle, so the observer goes away with the view, and a recreated
        // view receives the latest result again and rebuilds its pages.
        mViewModel.getSortLiveData().observe(viewLifecycleOwner) {
            // getOrNull gives null for a failed result, and the result's toString then becomes the
            // toast text.
            val sortList = it.getOrNull()
            if (sortList == null) {
                onToast(it.toString())
                return@observe
            }
            // Also loads the recommended list of the first category.
            mViewModel.addSortList(sortList)
            // Splits the categories into pages of SORT_PAGE_SIZE: 14 categories give pages of 6, 6
            // and 2, so three dots, while an empty list gives no pages.
            val pages = sortList.chunked(SORT_PAGE_SIZE).map { page ->
                MusicSortFragment.newInstance(ArrayList(page))
            }
            // Each result replaces the whole adapter, and the indicator is then re-initialised for
            // the new page count and set to the first dot.
            vpSort.adapter = FragmentAdapter(childFragmentManager, pages, viewLifecycleOwner.lifecycle)
            indicator.init(pages.size, true, false)
            indicator.setCurrentPosition(0)
        }
        mViewModel.refreshSort()
    }

    private fun initTabs() {
        val vpMusic = requireView().findViewById<ViewPager2>(R.id.vpMusic)
        // Order must match the R.array.music_tabs entries, since tab n is labelled titles[n].
        val fragments = listOf(
            MusicRecommendFragment.newInstance(),
            MusicCollectFragment.newInstance(),
            MusicBrowsedFragment.newInstance(),
            ImportFragment.newInstance().apply { setListener(mListener) },
            MusicFragment.newInstance().apply { setListener(mListener) },
            VideoFragment.newInstance().apply { setListener(mListener) }
        )
        vpMusic.adapter = FragmentAdapter(childFragmentManager, fragments, viewLifecycleOwner.lifecycle)
        val titles = resources.getStringArray(R.array.music_tabs)
        // The mediator links tab clicks and pager swipes both ways; the title array needs at least
        // six entries for the lookup to succeed.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabMusic), vpMusic) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    companion object {
        /** Categories on one page of the grid: two rows of three. */
        private const val SORT_PAGE_SIZE = 6

        @JvmStatic
        fun newInstance(): MusicLibraryFragment = MusicLibraryFragment()
    }
}
