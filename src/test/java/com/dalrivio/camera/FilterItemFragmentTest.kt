/*
 * Shows a FilterItemFragment in a bare FragmentActivity and checks its two-step flow. The list for
 * the fl1 category fills asynchronously after StubServer.start(). A tap on an item first downloads
 * the filter and only then calls onItemClick with the file path. A second tap on the same item
 * reports the same path without any waiting.
 */
package com.dalrivio.camera

import android.graphics.BitmapFactory
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.camera.bean.FilterInfo
import com.dalrivio.camera.bean.Sort
import com.dalrivio.camera.listener.OnFilterItemListener
import com.dalrivio.camera.ui.fragment.FilterItemFragment
import com.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A filter page lists its category from the file server; a tapped filter is downloaded, then
 * handed on with its file (once downloaded, at once).
 */
@RunWith(RobolectricTestRunner::class)
class FilterItemFragmentTest {

    /**
     * Idles the main looper and checks done up to 200 times with 20 ms sleeps, about 4 s in all.
     * On timeout it returns quietly and leaves the failure to the next assertion.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun listsDownloadsThenHandsOnTheFilter() {
        StubServer.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FilterItemFragment.newInstance(Sort("fl1", "Colour"))
        var chosen: String? = null
        var chosenName: String? = null
        fragment.setListener(object : OnFilterItemListener {
            override fun onItemClick(sort: Sort, position: Int, info: FilterInfo, path: String) {
                chosen = path
                chosenName = info.networkData.name
            }
        })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rvFilter)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, list.adapter!!.itemCount)
        // Measuring and laying out the list makes RecyclerView create its item views; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { chosen != null }
        assertEquals("Cool", chosenName)
        // The path handed on is a real image file, 64 px wide.
        assertEquals(64, BitmapFactory.decodeFile(chosen).width)

        val downloaded = chosen
        chosen = null
        // chosen was cleared first, and this second tap must set it before any idling, with the
        // path of the file already downloaded.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNotNull(chosen)
        assertEquals(downloaded, chosen)
    }
}
