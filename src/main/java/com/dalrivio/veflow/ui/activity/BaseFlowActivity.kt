/*
 * Base for flow screens that sets an immersive status bar after the base activity setup, passing
 * whether the current skin is dark.
 */
package com.dalrivio.veflow.ui.activity

import android.os.Bundle
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.common.base.BaseActivity
import com.dalrivio.common.helper.SkinProxy

abstract class BaseFlowActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //沉浸式状态栏
        StatusBarUtil.setImmersiveStatusBar(this, SkinProxy.isDark(this))
    }
}
