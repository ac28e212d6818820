/*
 * Drives the album picker, AlbumActivity, end to end under Robolectric and reads back what its
 * result contract parses. setUp registers a MediaStoreProvider under the "media" authority holding
 * three media files and a text file, initialises AlbumSdkInit without a callback and starts
 * StubServer for the material and font lists. Each test starts the activity through the same
 * contract it later uses to parse the result. It clicks through lists that click() lays out first,
 * and waits on the main looper because the sources load in the background. The last test swaps in
 * its own HTTP server to see the request body and the failure paths.
 */
package com.lannovo.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalrivio.common.download.DownloadStatue
import com.lannovo.album.api.AlbumConfig
import com.lannovo.album.api.AlbumSdkCustomizeCallBack
import com.lannovo.album.api.AlbumSdkInit
import com.lannovo.album.uisdk.ui.activity.AlbumActivity
import com.lannovo.album.uisdk.ui.adapter.MaterialAdapter
import com.lannovo.album.uisdk.ui.adapter.TtfAdapter
import com.lannovo.album.uisdk.viewmodel.repository.NetworkRepository
import com.stubs.StubServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlbumActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private lateinit var provider: MediaStoreProvider

    /**
     * Shuts down the provider registered in setUp, so the next test registers its own.
     */
    @After
    fun tearDown() = provider.shutdown()

    @Before
    fun setUp() {
        provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // newest first: v1 (folder B), i2 (A), i1 (A)
        MediaStoreProvider.add(context, "/sdcard/A/i1.jpg", 1, "A", 0, 100)
        MediaStoreProvider.add(context, "/sdcard/A/i2.jpg", 1, "A", 0, 200)
        MediaStoreProvider.add(context, "/sdcard/B/v1.mp4", 3, "B", 3000, 300)
        MediaStoreProvider.add(context, "/sdcard/A/notes.txt", 0, "A", 0, 400)
        // A null callback leaves no camera entry; the camera test re-initialises with one.
        AlbumSdkInit.init(context, "key", null)
        StubServer.start()
        // Every test starts from a default AlbumConfig; the server test replaces it.
        AlbumSdkInit.setAlbumConfig(AlbumConfig())
    }

    private fun start(): ActivityController<AlbumActivity> {
        // createIntent with null input builds the launch intent; setup then drives the activity
        // through create, start and resume.
        val intent = AlbumSdkInit.getAlbumContracts()!!.createIntent(context, null)
        return Robolectric.buildActivity(AlbumActivity::class.java, intent).setup()
    }

    private fun result(activity: Activity): ArrayList<String> {
        val shadow = shadowOf(activity)
        // Parses the code and intent the activity set, as a host would receive them; after a
        // cancel this gives an empty list.
        return AlbumSdkInit.getAlbumContracts()!!.parseResult(shadow.resultCode, shadow.resultIntent)
    }

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /** Idles the main looper until [condition] holds (the sources load on a background thread). */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 500 rounds of 20 ms, about 10 s; unlike FlowTestSupport.waitFor it throws on
        // timeout, so a missed condition fails here.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun RecyclerView.click(position: Int, id: Int = 0) {
        // A fixed 1080×1920 layout makes the RecyclerView bind view holders; without one,
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // A negative position only lays the list out again, letting a test see rebound items
        // without clicking.
        if (position < 0) return
        // id 0 clicks the whole item, otherwise the child with that id; the idle afterwards runs
        // what the click posted.
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) item else item.findViewById(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.grid(): List<String> {
        val adapter = rv(R.id.rvMedia).adapter!!
        // Paths of every item the grid adapter holds, in display order.
        return (0 until adapter.itemCount).map { (adapter as com.lannovo.album.uisdk.ui.adapter.MediaAdapter).getItem(it).path }
    }

    @Test
    fun picksOneImageAndReturnsItsPath() {
        val activity = start().get()
        waitFor { activity.grid().size == 3 }
        // Grid order follows the last add argument: 300, 200, 100.
        assertEquals(listOf("/sdcard/B/v1.mp4", "/sdcard/A/i2.jpg", "/sdcard/A/i1.jpg"), activity.grid())
        // Position 2 is i1.jpg.
        activity.rv(R.id.rvMedia).click(2)
        activity.findViewById<View>(R.id.btnNext).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("/sdcard/A/i1.jpg"), result(activity))
    }

    @Test
    fun picksSeveralMediaOfBothKindsInOrder() {
        val activity = start().get()
        waitFor { activity.grid().size == 3 }
        // i2 is picked before v1, and the result keeps that pick order, not the grid's.
        activity.rv(R.id.rvMedia).click(1)
        activity.rv(R.id.rvMedia).click(0)
        assertEquals(2, activity.rv(R.id.rvSelected).adapter!!.itemCount)
        // The button text counts the picked items.
        assertEquals("Next (2)", activity.findViewById<TextView>(R.id.btnNext).text.toString())
        activity.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(listOf("/sdcard/A/i2.jpg", "/sdcard/B/v1.mp4"), result(activity))
    }

    @Test
    fun browsesAFolder() {
        val activity = start().get()
        val folders = activity.rv(R.id.rvFolder)
        // Three folder entries: All, B and A.
        waitFor { folders.adapter!!.itemCount == 3 }
        // Tapping the title opens the folder list.
        activity.findViewById<View>(R.id.tvTitle).performClick()
        assertEquals(View.VISIBLE, folders.visibility)
        // "All", then B (newest), then A
        folders.click(2)
        waitFor { activity.grid() == listOf("/sdcard/A/i2.jpg", "/sdcard/A/i1.jpg") }
        // Choosing a folder hides the list again and puts the folder's name in the title.
        assertEquals(View.GONE, folders.visibility)
        assertEquals("folder A", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun cancelReturnsNothing() {
        val activity = start().get()
        waitFor { activity.grid().size == 3 }
        // A pick made before Back is dropped: the result is cancelled and parses to an empty list.
        activity.rv(R.id.rvMedia).click(0)
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(result(activity).isEmpty())
    }

    @Test
    fun typeTabsFilterAndPickedItemsComeOutAgain() {
        val activity = start().get()
        waitFor { activity.grid().size == 3 }
        activity.findViewById<View>(R.id.tvVideo).performClick()
        waitFor { activity.grid() == listOf("/sdcard/B/v1.mp4") }
        activity.findViewById<View>(R.id.tvPhoto).performClick()
        waitFor { activity.grid() == listOf("/sdcard/A/i2.jpg", "/sdcard/A/i1.jpg") }
        val grid = activity.rv(R.id.rvMedia)
        // Trace: tap 0 picks i2, tap 1 picks i1, tap 0 drops i2 and tap 0 picks it again, so the
        // strip holds i1 then i2.
        grid.click(0)
        grid.click(1)
        grid.click(0) // a second tap takes it out
        grid.click(0)
        val strip = activity.rv(R.id.rvSelected)
        // Deleting strip item 0 removes i1, leaving i2 as the only result.
        strip.click(0, R.id.ivDelete)
        assertEquals(1, strip.adapter!!.itemCount)
        activity.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(listOf("/sdcard/A/i2.jpg"), result(activity))
    }

    @Test
    fun cameraComesFromTheCallbackAndReturnsWhatItShot() {
        // With the null callback from setUp the camera button stays hidden.
        assertEquals(View.GONE, start().get().findViewById<View>(R.id.btnCamera).visibility)
        AlbumSdkInit.init(context, "key", object : AlbumSdkCustomizeCallBack {
            // The cast lets a contract that takes Void? serve where the callback's type wants
            // Void.
            @Suppress("UNCHECKED_CAST")
            override fun onActionCamera() = object : ActivityResultContract<Void?, ArrayList<String>>() {
                override fun createIntent(context: Context, input: Void?) = Intent("camera")
                // parseResult ignores the code and the intent, so any reply yields this one path.
                override fun parseResult(resultCode: Int, intent: Intent?) = arrayListOf("/sdcard/DCIM/shot.jpg")
            } as ActivityResultContract<Void, ArrayList<String>>
        })
        val activity = start().get()
        activity.findViewById<View>(R.id.btnCamera).performClick()
        // Robolectric records the launch instead of starting anything; receiveResult feeds an OK
        // reply back through the contract.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals("camera", camera.intent.action)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // The shot path becomes the picker's result without Next being pressed.
        assertEquals(listOf("/sdcard/DCIM/shot.jpg"), result(activity))
    }

    @Test
    fun listsMaterialsByCategoryAndDownloadsOne() {
        val activity = start().get()
        activity.findViewById<View>(R.id.tvMaterial).performClick()
        val grid = activity.rv(R.id.rvMedia)
        val adapter = grid.adapter as MaterialAdapter
        // The material tab lists the first category, Nature, which holds two items.
        waitFor { adapter.itemCount == 2 }
        assertEquals("Nature", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("v101", "v102"), adapter.data.map { it.networkData.id })
        grid.click(0) // not on the device yet: downloads
        // Waits until the item is marked downloaded; the saved file must then be as long as the
        // served one.
        waitFor { adapter.getItem(0).downStatue == DownloadStatue.DOWN_SUCCESS }
        val material = adapter.getItem(0)
        assertEquals(File("stubs/data/files/video/clip.mp4").length(), File(material.localPath).length())
        // Once downloaded, the item is tapped again; Next later returns its local path.
        grid.click(0)
        // another category
        activity.findViewById<View>(R.id.tvTitle).performClick()
        // Folder entry 1 switches to the second category, which holds only v201.
        activity.rv(R.id.rvFolder).click(1)
        waitFor { adapter.data.map { it.networkData.id } == listOf("v201") }
        activity.findViewById<View>(R.id.btnNext).performClick()
        // The pick made in Nature survives the change of category.
        assertEquals(listOf(material.localPath), result(activity))
    }

    @Test
    fun listsFontsAndDownloadsOne() {
        val activity = start().get()
        activity.findViewById<View>(R.id.tvFont).performClick()
        val list = activity.rv(R.id.rvMedia)
        val adapter = list.adapter as TtfAdapter
        // One font, Clock, is listed.
        waitFor { adapter.itemCount == 1 }
        assertEquals("Clock", adapter.getItem(0).networkData.name)
        list.click(0)
        waitFor { adapter.getItem(0).downStatue == DownloadStatue.DOWN_SUCCESS }
        assertEquals(File("stubs/data/files/font/clock.ttf").length(), File(adapter.getItem(0).localPath).length())
        // After its download the item becomes the adapter's current font.
        assertEquals(adapter.getItem(0), adapter.current)
    }

    @Test
    fun serverRequestsCarryTheKeyAndFailuresShow() {
        var body = ""
        var reply = """{"code":3,"msg":"no","data":[]}"""
        // Port 0 lets the system choose a free port, which is read back below into url.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each request's body is kept for the field check; a path ending in .ttf gets an empty
        // body sent as 404, and every other path gets reply.
        server.createContext("/") { ex ->
            body = ex.requestBody.readBytes().decodeToString()
            // the fonts' files are missing
            val bytes = if (ex.requestURI.path.endsWith(".ttf")) ByteArray(0) else reply.toByteArray()
            ex.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        try {
            AlbumSdkInit.setAlbumConfig(AlbumConfig().apply { baseUrl = url })
            // A code of 3 in the reply passes through getTtfData unchanged.
            assertEquals(3, runBlocking { NetworkRepository.getTtfData() }.code)
            // The form body is split on & and must hold the key given to init, a version, a
            // language and the font type.
            for (field in listOf("appkey=key", "ver=148", "lang=cn", "type=font_family_2")) assertTrue(body, field in body.split('&'))
            // a code other than 0 is an error the picker shows
            val activity = start().get()
            activity.findViewById<View>(R.id.tvFont).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(activity.getString(R.string.album_load_fail), ShadowToast.getTextOfLatestToast())
            // a download that fails shows the retry mark
            reply = """{"code":0,"msg":"ok","data":[{"id":"f1","name":"Gone","file":"${url}gone.ttf","cover":"","duration":0}]}"""
            activity.findViewById<View>(R.id.tvFont).performClick()
            val list = activity.rv(R.id.rvMedia)
            val adapter = list.adapter as TtfAdapter
            waitFor { adapter.itemCount == 1 }
            list.click(0)
            waitFor { adapter.getItem(0).downStatue == DownloadStatue.DOWN_FAIL }
            // Lays the list out again so the holder shows the failed state.
            list.click(-1)
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivFailAgain).visibility)
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop(0)
        }
        // no server configured: no request is made, and the picker shows the failure
        AlbumSdkInit.setAlbumConfig(AlbumConfig().apply { baseUrl = "" })
        // Clears earlier toasts so the wait sees only this run's failure.
        ShadowToast.reset()
        val activity = start().get()
        activity.findViewById<View>(R.id.tvMaterial).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The material grid stays empty.
        assertEquals(0, activity.rv(R.id.rvMedia).adapter!!.itemCount)
    }
}
