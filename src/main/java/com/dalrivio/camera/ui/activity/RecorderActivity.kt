package com.dalrivio.camera.ui.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alvaza.VirtualVideo
import com.alvaza.recorder.api.IRecorderCallBack
import com.alvaza.recorder.api.RecorderConfig
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import com.dalrivio.camera.api.CameraApi
import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.entry.CameraConfig
import com.dalrivio.camera.entry.CameraSdkInit
import com.dalrivio.camera.listener.OnFilterItemListener
import com.dalrivio.camera.ui.adapter.FilterPagerAdapter
import com.dalrivio.camera.ui.adapter.RecorderVideoAdapter
import com.dalrivio.camera.ui.adapter.TitleAdapter
import com.dalrivio.camera.ui.contract.ConfigResultContract
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.helper.RetrofitHelper
import com.dalrivio.common.helper.init
import kotlinx.coroutines.launch
import java.io.File

/**
 * The camera: a preview on RecorderCore, record and picture buttons, a filter panel (categories
 * and filters of the file server), music (unless hidden), the settings screen and the strip of
 * what was taken. Done returns the paths taken.
 */
class RecorderActivity : BaseActivity() {
    private val mPaths = ArrayList<String>()
    private val mVideoAdapter = RecorderVideoAdapter(mPaths)
    private val mSorts = ArrayList<Sort>()
    private var mPagerAdapter: FilterPagerAdapter? = null
    private var mConfigLauncher: ActivityResultLauncher<Boolean>? = null
    private var mMusicLauncher: ActivityResultLauncher<Void>? = null
    private lateinit var mPreview: FrameLayout
    private lateinit var mBtnRecord: TextView

    override fun getLayoutId(): Int = R.layout.camera_activity_recorder

    override fun initRegisterContract() {
        mConfigLauncher = registerForActivityResult(ConfigResultContract()) { code ->
            if (code == RESULT_OK) prepare()
        }
        val config = CameraSdkInit.cameraConfig
        val callBack = CameraSdkInit.callBack
        if (!config.isHideMusic && callBack != null) {
            mMusicLauncher = registerForActivityResult(callBack.onActionMusic()) { paths ->
                paths?.firstOrNull()?.let {
                    RecorderCore.clearMusic()
                    RecorderCore.addMusic(VirtualVideo.createMusic(it))
                }
            }
        }
    }

    override fun init() {
        mPreview = findViewById(R.id.flPreview)
        mBtnRecord = findViewById(R.id.btnRecord)
        val support = CameraSdkInit.cameraConfig.cameraSupport
        mBtnRecord.visibility = if (support == CameraConfig.SUPPORT_PICTURE) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnPicture).visibility =
            if (support == CameraConfig.SUPPORT_VIDEO) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnMusic).visibility = if (mMusicLauncher == null) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rvVideo).init(mVideoAdapter, this, LinearLayoutManager.HORIZONTAL)

        mBtnRecord.setOnClickListener { onRecord() }
        findViewById<View>(R.id.btnPicture).setOnClickListener { onPicture() }
        findViewById<View>(R.id.btnSwitch).setOnClickListener { RecorderCore.switchCamera() }
        findViewById<View>(R.id.btnFilter).setOnClickListener { onFilter() }
        findViewById<View>(R.id.btnMusic).setOnClickListener { mMusicLauncher?.launch(null) }
        findViewById<View>(R.id.btnConfig).setOnClickListener { mConfigLauncher?.launch(mPaths.isEmpty()) }
        findViewById<View>(R.id.btnDone).setOnClickListener {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(RESULT_PATHS, mPaths))
            finish()
        }
        findViewById<View>(R.id.btnClose).setOnClickListener { finish() }
        prepare()
    }

    private fun prepare() {
        val height = RecorderConfigActivity.getVideoHeight(this)
        RecorderCore.setRecorderConfig(RecorderConfig().setVideoSize(height * 9 / 16, height))
        RecorderCore.prepare(mPreview, object : IRecorderCallBack {
            override fun onPrepared(result: Int, resultInfo: String?) {
                if (result != IRecorderCallBack.RESULT_SUCCESS) onToast(resultInfo ?: "")
            }

            override fun onRecordBegin(result: Int, resultInfo: String?) {
                if (result == IRecorderCallBack.RESULT_SUCCESS) mBtnRecord.isSelected = true
                else onToast(resultInfo ?: "")
            }

            override fun onRecordEnd(result: Int, resultInfo: String?) {
                mBtnRecord.isSelected = false
                if (result == IRecorderCallBack.RESULT_SUCCESS && resultInfo != null) add(resultInfo)
                else onToast(resultInfo ?: "")
            }

            override fun onGetRecordStatus(position: Int, recordFPS: Int, delayed: Int) {
                mBtnRecord.text = getString(R.string.camera_record_time, position / 1000)
            }

            override fun onCamera(result: Int, resultInfo: String?) {
            }
        })
    }

    private fun outFile(prefix: String, suffix: String): String =
        File(File(cacheDir, "camera").apply { mkdirs() }, "$prefix${System.currentTimeMillis()}$suffix").absolutePath

    private fun onRecord() {
        if (RecorderCore.isRecording()) RecorderCore.stopRecord()
        else RecorderCore.startRecord(outFile("VID_", ".mp4"))
    }

    private fun onPicture() {
        val path = outFile("IMG_", ".jpg")
        RecorderCore.shotPicture(true, path, 90, 0, 0)
        if (File(path).exists()) add(path)
    }

    private fun add(path: String) {
        mPaths.add(path)
        mVideoAdapter.notifyItemInserted(mPaths.size - 1)
    }

    /**
     * Shows or hides the filter panel; its categories are loaded the first time.
     */
    private fun onFilter() {
        val panel = findViewById<View>(R.id.llFilter)
        panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (mPagerAdapter != null || panel.visibility != View.VISIBLE) return
        lifecycleScope.launch {
            try {
                RetrofitHelper.fire(CameraApi.create()) { getFilterSort() }.data?.let { mSorts.addAll(it) }
            } catch (e: Exception) {
                onToast(getString(R.string.camera_load_fail))
                return@launch
            }
            val titleAdapter = TitleAdapter(mSorts)
            val pager = findViewById<ViewPager2>(R.id.vpFilter)
            findViewById<RecyclerView>(R.id.rvTitle).init(titleAdapter, this@RecorderActivity, LinearLayoutManager.HORIZONTAL)
            titleAdapter.setOnItemClickListener { _, _, position ->
                titleAdapter.setCheck(position)
                pager.currentItem = position
            }
            val adapter = FilterPagerAdapter(supportFragmentManager, lifecycle, mSorts, object : OnFilterItemListener {
                override fun onItemClick(sort: Sort, position: Int, info: FilterInfo, path: String) {
                    RecorderCore.setLookupFilter(path)
                    mPagerAdapter?.setChecked(sort, position)
                }
            })
            mPagerAdapter = adapter
            pager.adapter = adapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RecorderCore.onDestory()
    }

    companion object {
        const val RESULT_PATHS = "result_paths"
    }
}
