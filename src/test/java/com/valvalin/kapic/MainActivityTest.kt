package com.valvalin.kapic

import android.widget.TextView
import com.dalrivio.common.event.ChangeEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheAppAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.application is AppImpl)
        assertSame(activity.application, AppImpl.getInstance())
        val home = activity.findViewById<TextView>(R.id.tabHome)
        val tools = activity.findViewById<TextView>(R.id.tabTools)
        assertTrue(home.isSelected)
        tools.performClick()
        assertTrue(tools.isSelected)
        assertFalse(home.isSelected)
    }

    @Test
    fun moreSwitchesToTheToolsTabAndTheAlbumIsReady() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.mAlbumActivityResultForEdit)
        assertNull(activity.mFlowContracts)
        assertNull(activity.mCameraContracts)
        EventBus.getDefault().post(ChangeEvent())
        assertTrue(activity.findViewById<TextView>(R.id.tabTools).isSelected)
    }
}
