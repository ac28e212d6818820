package com.dalrivio.camera.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.RadioGroup
import android.widget.TextView
import com.dalrivio.camera.R
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.helper.bindExtra

/**
 * Recording settings: the video resolution. While clips are recorded the settings can't change
 * ([PARAM_EDITABLE] false). Saving gives RESULT_OK, leaving RESULT_CANCELED.
 */
class RecorderConfigActivity : BaseActivity() {
    private val mEditable: Boolean by bindExtra(PARAM_EDITABLE, true)

    override fun getLayoutId(): Int = R.layout.camera_activity_config

    override fun init() {
        val group = findViewById<RadioGroup>(R.id.rgResolution)
        group.check(if (getVideoHeight(this) == HEIGHT_HIGH) R.id.rbHigh else R.id.rbNormal)
        for (i in 0 until group.childCount) group.getChildAt(i).isEnabled = mEditable
        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            if (mEditable) {
                val height = if (group.checkedRadioButtonId == R.id.rbHigh) HEIGHT_HIGH else HEIGHT_NORMAL
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply()
                setResult(RESULT_OK)
            }
            finish()
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }
    }

    companion object {
        private const val PARAM_EDITABLE = "param_editable"
        private const val PREFS = "camera_config"
        private const val KEY_HEIGHT = "video_height"
        const val HEIGHT_NORMAL = 1280
        const val HEIGHT_HIGH = 1920

        fun newInstance(context: Context, editable: Boolean): Intent =
            Intent(context, RecorderConfigActivity::class.java).putExtra(PARAM_EDITABLE, editable)

        /** The saved video height (the long side of a portrait video). */
        fun getVideoHeight(context: Context): Int =
            context.getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_HEIGHT, HEIGHT_NORMAL)
    }
}
