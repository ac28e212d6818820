/*
 * Runs the editor's second-level menus, showing one menu fragment at a time in the fragmentMenu
 * frame. clickLevelMenu maps a clicked menu id to a new fragment. changeMenuFragment puts it in
 * place and hides the play button, undo row and main menu, while onCancel and onBackPressed remove
 * it and bring them back. The helper is also each fragment's OnMenuListener: it passes playback
 * and editor requests to the host context and lends out three shared containers, which are emptied
 * whenever a fragment is hidden.
 */
package com.dalrivio.veflow.helper

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.veflow.R
import com.dalrivio.veflow.listener.OnFlowListener
import com.dalrivio.veflow.listener.menu.OnMenuListener
import com.dalrivio.veflow.ui.fragment.AnimFragment
import com.dalrivio.veflow.ui.fragment.CollageFragment
import com.dalrivio.veflow.ui.fragment.EffectFragment
import com.dalrivio.veflow.ui.fragment.FilterFragment
import com.dalrivio.veflow.ui.fragment.FlowFragment
import com.dalrivio.veflow.ui.fragment.MosaicFragment
import com.dalrivio.veflow.ui.fragment.MusicFragment
import com.dalrivio.veflow.ui.fragment.SegmentationFragment
import com.dalrivio.veflow.ui.fragment.StickerFragment
import com.dalrivio.veflow.ui.fragment.SubtitleFragment
import com.dalrivio.veflow.ui.fragment.SubtitleTemplateFragment
import com.dalrivio.veflow.ui.fragment.ToningFragment
import com.dalrivio.veflow.widget.ReboundHorScrollView

class MenuHelper(
    private val context: Context, private val manager: FragmentManager,
    rootView: View
) :
    OnMenuListener {
    /**
     * The context must implement OnFlowListener, or this cast throws ClassCastException during
     * construction.
     */
    private val mListener = context as OnFlowListener
    private var mCurrentFragment: BaseFragment? = null
    private val mainMenu: ReboundHorScrollView = rootView.findViewById(R.id.mainMenu)
    private val flMenu: FrameLayout = rootView.findViewById(R.id.fragmentMenu)
    private val container: FrameLayout = rootView.findViewById(R.id.container)
    private val topContainer: FrameLayout = rootView.findViewById(R.id.topContainer)
    private val bottomContainer: FrameLayout = rootView.findViewById(R.id.bottomContainer)
    private val btnPlay: ImageView = rootView.findViewById(R.id.btnPlay)
    private val llUndo: LinearLayout = rootView.findViewById(R.id.llUndo)
    /**
     * Uses the same view id as flMenu; hideFragment uses this reference to clear any leftover
     * child views.
     */
    private val fragmentMenu: FrameLayout = rootView.findViewById(R.id.fragmentMenu)

    /**
     * 切换菜单
     */
    fun clickLevelMenu(resId: Int) {
        // Each click builds a new fragment wired to this helper. An id not listed here does
        // nothing.
        if (resId == R.id.menuAnim) {
            val fragment = FlowFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuEffect) {
            val fragment = EffectFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuAnimIn) {
            val fragment = AnimFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuSubtitle) {
            val fragment = SubtitleFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuSubtitleTemplate) {
            val fragment = SubtitleTemplateFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuSticker) {
            val fragment = StickerFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuToning) {
            val fragment = ToningFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuMosaic) {
            val fragment = MosaicFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuAudio) {
            val fragment = MusicFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuPip) {
            val fragment = CollageFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuFilter) {
            val fragment = FilterFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        } else if (resId == R.id.menuReplace) {
            val fragment = SegmentationFragment.newInstance()
            fragment.setListener(this)
            changeMenuFragment(fragment)
        }
    }


    private fun changeMenuFragment(fragment: BaseFragment) {
        // Passing the instance that is already current does nothing.
        if (mCurrentFragment === fragment) {
            return
        }
        mCurrentFragment = fragment
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.fragmentMenu, fragment)
        // Allowing state loss lets the menu switch even after the host has saved its state, but
        // then the switch may not be restored.
        transaction.commitAllowingStateLoss()
        flMenu.visibility = View.VISIBLE
        // INVISIBLE keeps the hidden controls' layout space, so the screen does not reflow while a
        // menu is open.
        btnPlay.visibility = View.INVISIBLE
        llUndo.visibility = View.INVISIBLE
        mainMenu.visibility = View.INVISIBLE
    }

    private fun hideFragment(fragment: BaseFragment) {
        // The fragment is removed only while the menu frame is visible, but the views below are
        // cleared and the controls restored every time.
        if (flMenu.visibility == View.VISIBLE) {
            flMenu.visibility = View.GONE
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        fragmentMenu.removeAllViews()
        container.removeAllViews()
        topContainer.removeAllViews()
        bottomContainer.removeAllViews()
        btnPlay.visibility = View.VISIBLE
        llUndo.visibility = View.VISIBLE
        mainMenu.visibility = View.VISIBLE
    }

    /**
     * Called by a fragment to close itself; it also clears the current fragment, so the next
     * clickLevelMenu always performs a replace.
     */
    override fun onCancel() {
        if (mCurrentFragment != null) {
            hideFragment(mCurrentFragment!!)
        }
        mCurrentFragment = null
    }

    override fun onVideoStart() {
        mListener.onVideoStart()
    }

    override fun onVideoPause() {
        mListener.onVideoPause()
    }

    override fun getContainer(): FrameLayout {
        return container
    }

    override fun getBottomContainer(): FrameLayout {
        return bottomContainer
    }

    override fun getTopContainer(): FrameLayout {
        return topContainer
    }

    override fun getEditorVideo(): VirtualVideo {
        return mListener.getEditorVideo()
    }

    override fun getEditorView(): VirtualVideoView {
        return mListener.getEditorView()
    }

    fun getContext(): Context {
        return context
    }

    /**
     * While a menu is open, back goes first to the fragment; -1, or no fragment, means it was not
     * handled, so the menu is hidden. The method returns true whenever the menu frame is visible,
     * and false otherwise so the host handles back.
     */
    fun onBackPressed(): Boolean {
        if (flMenu.visibility == View.VISIBLE) {
            val backState = mCurrentFragment?.onBackPressed() ?: -1
            if (backState == -1) {
                if (mCurrentFragment != null) {
                    hideFragment(mCurrentFragment!!)
                }
            }
            return true
        }
        return false
    }
}
