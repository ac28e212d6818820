/*
 * Feeds a ViewPager2 from a fixed list of prebuilt fragments. The page count is the list size, and
 * each position returns the same instance held at that index.
 */
package com.dalrivio.veflow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrivio.common.base.BaseFragment

class FragmentAdapter(
    fm: FragmentManager,
    private val fragmentList: List<BaseFragment>,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }
}
