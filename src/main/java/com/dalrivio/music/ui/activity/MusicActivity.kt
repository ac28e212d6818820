package com.dalrivio.music.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.bean.Permission
import com.dalrivio.common.download.DownloadManager
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.music.R
import com.dalrivio.music.entry.MusicContracts
import com.dalrivio.music.listener.OnMusicListener
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.ui.fragment.MusicCategory2Fragment
import com.dalrivio.music.ui.fragment.MusicLibraryFragment
import com.dalrivio.music.viewmodel.MusicViewModel

/**
 * Music picker screen; it also receives list callbacks through OnMusicListener.
 */
class MusicActivity : BaseActivity(), OnMusicListener {
    private val mViewModel: MusicViewModel by lazy {
        ViewModelProvider(this)[MusicViewModel::class.java]
    }

    private lateinit var mMusicLibraryFragment: MusicLibraryFragment

    private var mCurrentFragment: BaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.music_activity_music
    }

    /**
     * The second-level category panel slides in over the library whenever the view model publishes
     * a non-null category.
     */
    override fun init() {
        initView()
        initFragment()
        // The library fragment must be created before it is shown, so initFragment runs first.
        switchMenu(mMusicLibraryFragment)

        // The play manager follows this activity's lifecycle.
        lifecycle.addObserver(MusicPlayManager)

        mViewModel.getMusicCategoryLiveData().observe(this) {
            // A null category means the panel was closed, so nothing is shown.
            if (it != null) {
                findViewById<FrameLayout>(R.id.fragmentLevelTwo).setVisibility(View.VISIBLE)
                val animation =
                    AnimationUtils.loadAnimation(this, R.anim.music_slide_right_in)
                findViewById<FrameLayout>(R.id.fragmentLevelTwo).startAnimation(animation)
                changeFragment(
                    R.id.fragmentLevelTwo,
                    MusicCategory2Fragment.newInstance(it)
                )
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            this.onBackPressed()
        }
    }

    private fun initFragment() {
        mMusicLibraryFragment = MusicLibraryFragment.newInstance()
    }

    /**
     * 存储权限
     */
    override suspend fun initPermissions(): MutableList<Permission> {
        val permissionList = ArrayList<Permission>()
        val permission = CommonUtils.getPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        permission?.run {
            icon = R.drawable.common_ic_permission_storage
            permissionList.add(permission)
        }
        return permissionList
    }

    /**
     * The screen is built only once permissions are granted.
     */
    override fun permissionsSuccess() {
        init()
    }

    /**
     * A null path closes the screen with no result set, so the caller gets the default result.
     */
    override fun onUseMusic(path: String?) {
        if (path != null) {
            setResult(Activity.RESULT_OK, MusicContracts.getIntent(path))
            finish()
        } else {
            finish()
        }
    }

    override fun onCancel() {
        hideFragment()
    }

    /**
     * Hides the current top-level fragment and shows the given one; picking the current one again
     * does nothing.
     */
    private fun switchMenu(fragment: BaseFragment) {
        if (this.mCurrentFragment == fragment) {
            return
        }

        this.mCurrentFragment?.let {
            supportFragmentManager
                .beginTransaction()
                .hide(it)
                .commitAllowingStateLoss()
        }

        changeFragment(R.id.fragment, fragment)
        this.mCurrentFragment = fragment
    }

    /**
     * An added fragment is just shown again. Otherwise any stale entry is removed in its own
     * transaction before it is added to layoutId.
     */
    private fun changeFragment(layoutId: Int, fragment: BaseFragment) {
        if (fragment.isAdded) {
            supportFragmentManager
                .beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()

            supportFragmentManager
                .beginTransaction()
                .add(layoutId, fragment)
                .show(fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Set while the slide-out runs, so repeated back presses or cancels start only one hide.
     */
    private var mIsAnim = false

    /**
     * The panel is set to GONE only when the slide-out ends; the view model category is closed at
     * once.
     */
    private fun hideFragment() {
        if (mIsAnim) {
            return
        }
        mIsAnim = true
        val animation =
            AnimationUtils.loadAnimation(this@MusicActivity, R.anim.music_slide_right_out)
        findViewById<FrameLayout>(R.id.fragmentLevelTwo).startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<FrameLayout>(R.id.fragmentLevelTwo).visibility = View.GONE
                mIsAnim = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        });
        // Clearing the category here sends null to the observer, which ignores it.
        mViewModel.closeCategory()
    }

    /**
     * Back first closes an open category panel, then leaves the screen.
     */
    override fun onBackPressed() {
        if (findViewById<FrameLayout>(R.id.fragmentLevelTwo).visibility == View.VISIBLE) {
            hideFragment()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Downloads started from this screen are closed with it.
        DownloadManager.closeAll()
    }

    companion object {
        /**
         * 跳转音乐选择页
         */
        @JvmStatic
        fun newInstance(context: Context): Intent {
            return Intent(context, MusicActivity::class.java)
        }
    }


}
