package com.valvalin.kapic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.event.ChangeEvent
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startsWithTheAppAndSwitchesTabs() {
        val activity = start()
        assertTrue(activity.application is AppImpl)
        assertSame(activity.application, AppImpl.getInstance())
        val home = activity.findViewById<TextView>(R.id.tabHome)
        val tools = activity.findViewById<TextView>(R.id.tabTools)
        assertTrue(home.isSelected)
        val toolsPage = activity.supportFragmentManager.findFragmentByTag("tab1")!!
        assertTrue(toolsPage.isHidden)
        tools.performClick()
        assertTrue(tools.isSelected)
        assertFalse(home.isSelected)
        assertFalse(toolsPage.isHidden)
        assertEquals(6, activity.findViewById<RecyclerView>(R.id.hotRy).adapter!!.itemCount)
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.wanfaRy).adapter!!.itemCount)
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.xiufuRy).adapter!!.itemCount)
    }

    /** "More" switches to tools; the camera and the flow drafts stay shut behind the licence. */
    @Test
    fun moreSwitchesToTheToolsTabAndTheLicenceShutsCameraAndFlow() {
        val activity = start()
        assertNull(activity.mFlowContracts)
        assertNull(activity.mCameraContracts)
        EventBus.getDefault().post(ChangeEvent())
        assertTrue(activity.findViewById<TextView>(R.id.tabTools).isSelected)
        activity.findViewById<View>(R.id.xiangji).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Edit opens the album, which offers no camera while the camera's licence refuses. */
    @Test
    fun editOpensTheAlbumWithoutCamera() {
        val activity = start()
        activity.findViewById<View>(R.id.bianji).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, intent.component!!.className)
        val album = Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, album.findViewById<View>(R.id.btnCamera).visibility)
    }
}
