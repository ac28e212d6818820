/*
 * Shows one caption sub-menu fragment at a time in flSubtitleMenu, kept in step with a radio row
 * whose buttons follow the menu index order. mMenuIndex is the wanted page and mShownIndex the
 * page on screen; a page is rebuilt only when they differ, either after a tab change or when the
 * fragment is shown again.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.widget.RadioGroup
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.menu.OnMenuListener
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment

/**
 * Caption sub-menus: one page per menu index (0 style, 1 bubble, 2 flower, 3 animation, 4 font,
 * 5 position), chosen by SubtitleFragment before it shows this fragment, or by the tab row.
 */
class SubtitleAllFragment : BaseFragment() {

    var mMenuIndex = 0
    var listener: OnMenuListener? = null
    /**
     * -1 until the first page is shown, so every real index differs from it.
     */
    private var mShownIndex = -1

    override fun getLayoutId(): Int = R.layout.flow_fragment_subtitle_all

    override fun init() {
        findViewById<RadioGroup>(R.id.rgSubtitleMenu).setOnCheckedChangeListener { _, checkedId ->
            val index = TAB_IDS.indexOf(checkedId)
            // The check in showMenu also fires this listener, and the index guard stops the page
            // from being built twice.
            if (index >= 0 && index != mShownIndex) showMenu(index)
        }
        showMenu(mMenuIndex)
    }

    // SubtitleFragment hides and shows the same instance, setting mMenuIndex in between.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && mMenuIndex != mShownIndex) showMenu(mMenuIndex)
    }

    private fun showMenu(index: Int) {
        mMenuIndex = index
        // Set before the check below, so the listener that the check fires already sees this page
        // as shown.
        mShownIndex = index
        findViewById<RadioGroup>(R.id.rgSubtitleMenu).check(TAB_IDS[index])
        // Any index above 4 falls to PositionFragment; each switch builds a new fragment, so a
        // page does not keep its earlier state.
        val fragment: BaseFlowFragment = when (index) {
            0 -> StyleInfoFragment.newInstance()
            1 -> BubbleFragment.newInstance()
            2 -> FlowerFragment.newInstance()
            3 -> SubtitleAnimFragment.newInstance()
            4 -> TtfFragment.newInstance()
            else -> PositionFragment.newInstance()
        }
        fragment.setListener(listener)
        // Allowing state loss keeps the commit from throwing when the menu switches after state
        // has been saved.
        childFragmentManager.beginTransaction().replace(R.id.flSubtitleMenu, fragment).commitAllowingStateLoss()
    }

    companion object {
        private val TAB_IDS = intArrayOf(
            R.id.btnSubtitleStyle, R.id.btnSubtitleBubble, R.id.btnSubtitleFlower,
            R.id.btnSubtitleAnim, R.id.btnSubtitleTtf, R.id.btnSubtitlePosition
        )

        @JvmStatic
        fun newInstance(): SubtitleAllFragment = SubtitleAllFragment()
    }
}
