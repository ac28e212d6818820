/*
 * Pages a ViewPager2 through the filter categories, one FilterItemFragment per Sort. The
 * constructor builds every fragment up front with the shared listener, and createFragment swaps in
 * a new instance at the same index. Because of that swap, setChecked reaches the fragments that
 * are actually shown.
 */
package com.dalrivio.camera.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.listener.OnFilterItemListener
import com.dalrivio.camera.ui.fragment.FilterItemFragment

/**
 * 滤镜列表
 */
class FilterPagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private val sortList: MutableList<Sort>,
    private val itemListener: OnFilterItemListener
) :
    FragmentStateAdapter(fm, lifecycle) {
    /**
     * Fragments are built here first; createFragment builds a fresh instance for a position and
     * keeps it in its place.
     */
    private val fragmentList: MutableList<FilterItemFragment> = ArrayList()

    /**
     * Builds one fragment per sort, in order, so index i in fragmentList always belongs to
     * sortList[i].
     */
    init {
        for (sort in sortList) {
            val fragment = FilterItemFragment.newInstance(sort)
            fragment.setListener(itemListener)
            fragmentList.add(fragment)
        }
    }

    /**
     * Forwards the checked sort and position to every fragment, so each page can update its own
     * selection state.
     */
    fun setChecked(sort: Sort, position: Int) {
        for (fragment in fragmentList) {
            fragment.setChecked(sort, position)
        }
    }

    /**
     * The page count is the number of fragments built at construction.
     */
    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = FilterItemFragment.newInstance(sortList[position])
        fragment.setListener(itemListener)
        // Replaces the fragment at this index with the new instance, so later setChecked calls
        // reach the fragment that is shown.
        fragmentList[position] = fragment
        return fragment
    }
}
