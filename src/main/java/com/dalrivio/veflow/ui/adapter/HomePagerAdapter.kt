/*
 * Supplies the home screen's ViewPager2 pages from a fragment list built once, when the adapter is
 * created. It also routes back presses to the page at a given index.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.ui.fragment.home.DraftCloudFragment
import com.dalrivio.veflow.ui.fragment.home.DraftFragment
import com.dalrivio.veflow.ui.fragment.home.ExampleFragment

/**
 * 首页ViewPager适配器
 */
class HomePagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    /**
     * If isShowExample() is true at construction, the pages are example, draft and cloud draft,
     * giving 3 pages; otherwise draft is at index 0 and cloud draft at index 1.
     */
    private val fragmentList = mutableListOf<BaseFragment>().apply {
        if (MMkvHelper.isShowExample()) {
            add(ExampleFragment.newInstance())
        }
        add(DraftFragment.newInstance())
        add(DraftCloudFragment.newInstance())
    }

    override fun getItemCount() = fragmentList.size

    override fun createFragment(position: Int): Fragment = fragmentList[position]

    /**
     * Returns -1 for an index outside 0 until itemCount, for example index 2 when only two pages
     * exist; otherwise it returns that fragment's onBackPressed result.
     */
    fun onBackPressed(index: Int): Int {
        val count = itemCount
        if (index < 0 || count <= index)
            return -1
        return fragmentList[index].onBackPressed()
    }
}
