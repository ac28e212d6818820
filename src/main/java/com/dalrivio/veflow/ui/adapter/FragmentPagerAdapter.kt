/*
 * Pages one CategoryFragment per Sort in a ViewPager2 and lets the host reach the live pages
 * through fragmentList. Because createFragment overwrites its slot, setCheckFragment and
 * refreshSelected act on the instances handed to the pager. release empties the list, after which
 * the page count is zero.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.config.CategoryConfig
import com.dalrivio.veflow.listener.OnCategoryListener
import com.dalrivio.veflow.ui.fragment.CategoryFragment

/**
 * One CategoryFragment is built up front for each Sort; createFragment builds a fresh one and
 * keeps it in its place. All share the same listener and config.
 */
class FragmentPagerAdapter(
    fm: FragmentManager,
    private val sortList: List<Sort>,
    private val listener: OnCategoryListener,
    lifecycle: Lifecycle,
    private val config: CategoryConfig = CategoryConfig()
) :
    FragmentStateAdapter(fm, lifecycle) {

    private val fragmentList = ArrayList<CategoryFragment>()

    init {
        sortList.forEach {
            val fragment = CategoryFragment.newInstance(it, config)
            fragment.setListener(listener)
            fragmentList.add(fragment)
        }
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Replacing the entry means later host calls reach this new fragment rather than the one built
     * in init.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment = CategoryFragment.newInstance(sortList[position], config)
        fragment.setListener(listener)
        fragmentList[position] = fragment
        return fragment
    }

    fun setCheckFragment(position: Int) {
        // Scrolls the neighbours of the chosen page, the previous one with true and the next with
        // false; page 0 has no previous and the last page has no next.
        if (position > 0) {
            fragmentList[position - 1].scrollTo(true)
        }
        if (position < fragmentList.size - 1) {
            fragmentList[position + 1].scrollTo(false)
        }
    }

    fun refreshSelected() {
        fragmentList.forEach {
            it.refreshSelected()
        }
    }

    fun release() {
        fragmentList.clear()
    }
}
