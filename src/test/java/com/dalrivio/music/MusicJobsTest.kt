/*
 * Drives the music picker through its screens as a user would. Each test starts MusicActivity with
 * MusicTestSupport.start, reaches a tab or a category through the helpers at the top, clicks rows
 * and buttons, and polls with waitFor until the stub server's data or the player's state appears.
 * Results the picker hands back are read from the activity's shadow with
 * MusicContracts.parseResult, the contract the program uses. Later tests register FakeMediaStore
 * or a local proxy server to reach the local-media tabs and the paging error footer.
 */
package com.dalrivio.music

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalrivio.music.MusicTestSupport.row
import com.dalrivio.music.MusicTestSupport.showTab
import com.dalrivio.music.MusicTestSupport.start
import com.dalrivio.music.MusicTestSupport.waitFor
import com.dalrivio.music.bean.Sort
import com.dalrivio.music.entry.MusicConfig
import com.dalrivio.music.entry.MusicContracts
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.ui.activity.MusicActivity
import com.dalrivio.music.ui.fragment.MusicCategory2Fragment
import com.dalrivio.common.ServerConfig
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The picker's jobs, each started as the program starts it (MusicTestSupport.start). */
@RunWith(RobolectricTestRunner::class)
class MusicJobsTest {

    private fun name(row: View) = row.findViewById<TextView>(R.id.tvName).text.toString()

    private fun recommended(activity: MusicActivity): RecyclerView {
        // Tab 0 holds the recommended list, which stays empty until the stub server answers.
        val list = showTab(activity, 0)
        waitFor("recommended list") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Downloads the first recommended track by its download button. */
    private fun download(activity: MusicActivity, list: RecyclerView): View {
        // The use button turning visible marks the end of the download. The row is then looked up
        // again rather than reused, since a RecyclerView can rebind its holders.
        row(list, 0).findViewById<View>(R.id.ivDown).performClick()
        waitFor("download") { row(list, 0).findViewById<View>(R.id.btnUse).visibility == View.VISIBLE }
        return row(list, 0)
    }

    @Test
    fun recommendedListShowsTheFirstCategory() {
        val activity = start().get()
        val list = recommended(activity)
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("Morning A", name(row(list, 0)))
    }

    private fun openCategory(activity: MusicActivity, position: Int): RecyclerView {
        // The sort grid is a ViewPager2 with one page. The first row of its internal RecyclerView
        // holds the rvSort grid, and the row at position in that grid is the category clicked.
        val sorts = activity.findViewById<ViewPager2>(R.id.vpSort)
        waitFor("sort grid") { sorts.adapter?.itemCount == 1 }
        row(row(sorts.getChildAt(0) as RecyclerView, 0).findViewById(R.id.rvSort), position).performClick()
        val panel = activity.findViewById<View>(R.id.fragmentLevelTwo)
        // Waits for the second-level panel to become visible and to hold the category's list.
        waitFor("category panel") { panel.visibility == View.VISIBLE && panel.findViewById<View>(R.id.rvMusic) != null }
        return panel.findViewById(R.id.rvMusic)
    }

    @Test
    fun categoryOpensAPagedList() {
        val activity = start().get()
        val list = openCategory(activity, 0)
        assertEquals("Calm", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        // 6 tracks, served 4 a page, then the end footer
        waitFor("both pages") { list.adapter!!.itemCount == 7 }
        // Position 5 is the last track, which comes from the second page.
        assertEquals("Evening E", name(row(list, 5)))
    }

    @Test
    fun onlyAnEmptyCategoryShowsTheEmptyView() {
        val activity = start().get()
        val list = openCategory(activity, 0)
        waitFor("both pages") { list.adapter!!.itemCount == 7 }
        val panel = activity.findViewById<View>(R.id.fragmentLevelTwo)
        // Once a full category has loaded, its empty view is absent or hidden.
        assertTrue(panel.findViewById<View>(R.id.tvNone)?.visibility != View.VISIBLE)
        // A fragment for a sort the stub has no tracks for is added to the same panel and is
        // expected to show tvNone.
        val empty = MusicCategory2Fragment.newInstance(Sort("none", "None", ""))
        activity.supportFragmentManager.beginTransaction().add(R.id.fragmentLevelTwo, empty).commitNow()
        waitFor("empty view") { empty.requireView().findViewById<View>(R.id.tvNone)?.visibility == View.VISIBLE }
    }

    @Test
    fun previewPlaysAndPauses() {
        val activity = start().get()
        val list = recommended(activity)
        download(activity, list)
        // Clicking a downloaded row starts its preview. The row then shows its play button, and
        // clicking that pauses playback.
        row(list, 0).performClick()
        waitFor("playing") { MusicPlayManager.isPlaying() }
        val play = row(list, 0).findViewById<android.widget.ImageView>(R.id.ivPlay)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        waitFor("paused") { !MusicPlayManager.isPlaying() }
    }

    @Test
    fun downloadThenUseReturnsTheLocalPath() {
        val activity = start().get()
        val list = recommended(activity)
        // Use finishes the picker with RESULT_OK and the stored file's path, which must point to a
        // real, non-empty file.
        download(activity, list).findViewById<View>(R.id.btnUse).performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        val paths = MusicContracts().parseResult(result.resultCode, result.resultIntent)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(1, paths.size)
        assertTrue(File(paths[0]).length() > 0)
    }

    @Test
    fun favouritesAddAndRemove() {
        val activity = start().get()
        val list = recommended(activity)
        // ivCollage on row 1 toggles its favourite. The favourites tab (1) then lists that one
        // track, and the same button there removes it.
        row(list, 1).findViewById<View>(R.id.ivCollage).performClick()
        val favourites = showTab(activity, 1)
        waitFor("favourite added") { favourites.adapter!!.itemCount == 1 }
        assertEquals("Morning C", name(row(favourites, 0)))
        row(favourites, 0).findViewById<View>(R.id.ivCollage).performClick()
        waitFor("favourite removed") { favourites.adapter!!.itemCount == 0 }
    }

    @Test
    fun historyAddAndRemove() {
        val activity = start().get()
        val list = recommended(activity)
        download(activity, list)
        // Playing a downloaded track records it in the history tab (2), whose row shows 1 in tvNum
        // until ivDelete removes it.
        row(list, 0).performClick()
        val history = showTab(activity, 2)
        waitFor("history added") { history.adapter!!.itemCount == 1 }
        val entry = row(history, 0)
        assertEquals("1", entry.findViewById<TextView>(R.id.tvNum).text.toString())
        entry.findViewById<View>(R.id.ivDelete).performClick()
        waitFor("history removed") { history.adapter!!.itemCount == 0 }
    }

    @Test
    fun localImportReturnsThePickedDocument() {
        val activity = start().get()
        MusicTestSupport.tabs(activity).setCurrentItem(3, false)
        waitFor("import tab") { activity.findViewById<View>(R.id.btnImport) != null }
        activity.findViewById<View>(R.id.btnImport).performClick()
        // The import button launches a document picker for a result. The test answers with a file
        // URI and expects the picker to finish with that URI's path.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/song.mp3")))
        assertTrue(activity.isFinishing)
        assertEquals(arrayListOf("/sdcard/song.mp3"), MusicContracts().parseResult(Activity.RESULT_OK, shadowOf(activity).resultIntent))
    }

    @Test
    fun localMusicListsMediaStoreAudio() {
        // Registers FakeMediaStore under the media authority, so the local tabs' queries reach its
        // fixed rows.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val activity = start().get()
        val list = showTab(activity, 4)
        // Three audio rows sorted by duration: Long (9000) first, then Bare (5000) and Short
        // (2000).
        waitFor("local music") { list.adapter!!.itemCount == 3 }
        // longest first
        assertEquals("Long", name(row(list, 0)))
        assertEquals("/sdcard/long.mp3", row(list, 0).findViewById<TextView>(R.id.tvFile).text.toString())
        // Clicking a local track returns its _data path at once, with no download step.
        row(list, 0).performClick()
        assertEquals(arrayListOf("/sdcard/long.mp3"), MusicContracts().parseResult(Activity.RESULT_OK, shadowOf(activity).resultIntent))
    }

    @Test
    fun localVideoListsMediaStoreVideo() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val activity = start().get()
        // Tab 5 keeps its list under rvVideo rather than rvMusic.
        val list = showTab(activity, 5, R.id.rvVideo)
        waitFor("local video") { list.adapter!!.itemCount == 1 }
        assertEquals("Clip", name(row(list, 0)))
        assertEquals("/sdcard/clip.mp4", row(list, 0).findViewById<TextView>(R.id.tvFile).text.toString())
    }

    /** A server that answers as the stub does, but fails every request for a second page. */
    private fun failingSecondPage(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // One handler serves every path. The body is read first because it is both searched for
        // the page number and forwarded.
        createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            // Second-page requests get a 500 with no body, which the length -1 signals.
            if (String(body).contains("page_num=2")) {
                ex.sendResponseHeaders(500, -1)
            } else {
                // Any other request is replayed as a POST to ServerConfig.URL with the same path
                // and query, content type and body. The stub's reply is passed back with its exact
                // length.
                val call = URL(ServerConfig.URL + ex.requestURI).openConnection() as HttpURLConnection
                call.requestMethod = "POST"
                call.doOutput = true
                call.setRequestProperty("Content-Type", ex.requestHeaders.getFirst("Content-Type"))
                call.outputStream.write(body)
                val reply = call.inputStream.readBytes()
                ex.sendResponseHeaders(200, reply.size.toLong())
                ex.responseBody.write(reply)
            }
            ex.close()
        }
        // Bound to port 0, the server takes a free port, which the test reads back from address.
        start()
    }

    @Test
    fun serverErrorShowsTheRetryFooter() {
        val activity = start().get()
        val failing = failingSecondPage()
        // Set after start so the category's pages go through the proxy. The proxy itself always
        // forwards to ServerConfig.URL, not to this config.
        MusicSdkInit.setMusicConfig(MusicConfig.Builder().setBaseUrl("http://127.0.0.1:${failing.address.port}/").get())
        val list = openCategory(activity, 0)
        val retry = activity.getString(R.string.music_loading_retry)
        waitFor("retry footer") {
            // Four first-page rows plus the footer at position 4, which shows the retry text once
            // page 2 has failed.
            list.adapter!!.itemCount == 5 &&
                    list.findViewHolderForAdapterPosition(4)?.itemView?.findViewById<TextView>(R.id.tvMsg)?.text.toString() == retry
        }
        val footer = row(list, 4).findViewById<TextView>(R.id.tvMsg)
        // with the server back, the footer's retry loads the page
        MusicSdkInit.setMusicConfig(MusicConfig.Builder().get())
        // With the default config back, the retry reaches the stub directly and page 2 arrives: 4
        // + 2 tracks + the end footer = 7.
        footer.performClick()
        waitFor("retried") { list.adapter!!.itemCount == 7 }
        failing.stop(0)
    }

    @Test
    fun localMusicListsATrackWithoutAlbumArtWithoutACover() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val activity = start().get()
        val list = showTab(activity, 4)
        waitFor("local music") { list.adapter!!.itemCount == 3 }
        assertEquals("Bare", name(row(list, 1)))
        val adapter = list.adapter as com.dalrivio.music.ui.adapter.MusicLocalAdapter
        // Bare, the album-id-0 track, gets an empty cover, while Long gets the provider's art
        // path.
        assertEquals("", adapter.getItem(1).networkData.cover)
        assertEquals("/sdcard/art.jpg", adapter.getItem(0).networkData.cover)
    }
}
