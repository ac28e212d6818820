/*
 * Shared setup for the music tests. initSdk clears the SDK's static state and initialises it for
 * the current test's application, and start launches MusicActivity through the contract's intent.
 * waitFor, tabs, showTab and row step the main looper until views or data appear. FakeMediaStore
 * answers media queries with fixed audio and video rows once a test registers it.
 */
package com.dalrivio.music

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.entry.MusicConfig
import com.dalrivio.music.entry.MusicSdkInit
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.ui.activity.MusicActivity
import com.dalrivio.music.utils.MusicPathUtils
import com.stubs.StubServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * Starts the picker as the program does: MusicSdkInit.init, the config its callers set, then the
 * contract's intent, against the stub server. Robolectric keeps the SDK's singletons between
 * tests while each test gets a new application, so they are reset first.
 */
object MusicTestSupport {

    fun initSdk(): Application {
        StubServer.start()
        // Reset runs before init so that init sets up the new application rather than state left
        // by an earlier test.
        reset()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Every data source reports a 1000 ms duration and a zero preparation delay, so playback
        // starts as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        MusicSdkInit.init(app)
        // The builder's default config, which a test may replace later with its own base URL.
        MusicSdkInit.setMusicConfig(MusicConfig.Builder().get())
        return app
    }

    fun start(): ActivityController<MusicActivity> {
        val app = initSdk()
        // createIntent with a null input builds the same intent a caller of the contract would
        // launch.
        val intent = MusicSdkInit.getMusicContracts()!!.createIntent(app, null)
        val controller = Robolectric.buildActivity(MusicActivity::class.java, intent).setup()
        // Ready once the vpMusic pager is in the view tree.
        waitFor("library") { controller.get().findViewById<View>(R.id.vpMusic) != null }
        return controller
    }

    private fun reset() {
        MusicPlayManager.release()
        // Clears three private static fields by reflection: the SDK's initialised flag, the root
        // path and the database instance.
        setStatic(MusicSdkInit::class.java, "isInitializer", false)
        setStatic(MusicPathUtils::class.java, "sRdRootPath", null)
        setStatic(AppDatabase::class.java, "instance", null)
    }

    private fun setStatic(cls: Class<*>, name: String, value: Any?) {
        // The receiver is null because the fields are static. A wrong name throws
        // NoSuchFieldException.
        cls.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 10 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Each turn advances the main looper's clock by 20 ms, then sleeps 10 ms of real time for
        // other threads. That allows roughly 330 turns before the 10 s deadline.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        // A last check after the deadline, failing with the name of what was awaited.
        assertTrue("timed out waiting for $what", condition())
    }

    fun tabs(activity: MusicActivity): ViewPager2 = activity.findViewById(R.id.vpMusic)

    /** The list of the tab now shown. */
    fun tabList(activity: MusicActivity, id: Int = R.id.rvMusic): RecyclerView {
        val pager = tabs(activity)
        // Child 0 of a ViewPager2 is its internal RecyclerView. The shown page is that list's
        // holder at currentItem, which is null until laid out, so the !! fails early.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
        return page!!.itemView.findViewById(id)
    }

    fun showTab(activity: MusicActivity, position: Int, id: Int = R.id.rvMusic): RecyclerView {
        // Switches without a smooth scroll, then waits until the page at that position holds a
        // view with the list id.
        tabs(activity).setCurrentItem(position, false)
        waitFor("tab $position") {
            (tabs(activity).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
                ?.itemView?.findViewById<View>(id) != null
        }
        return tabList(activity, id)
    }

    fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes the RecyclerView bind a holder for a position that may be off
        // screen.
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

/**
 * A MediaStore for the tests: audio and video rows, each row's file and album art by id; the
 * track of album id 0 has no album art.
 */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val segments = uri.pathSegments
        // The same seven columns serve every query, album-art rows included.
        val cursor = MatrixCursor(arrayOf("_id", "artist", "title", "duration", "_data", "year", "album_id"))
        // A path with a video segment selects the one video row; any other path selects the three
        // audio rows.
        val video = segments.contains("video")
        val rows = if (video) listOf(arrayOf<Any?>(7, "cam", "Clip", 3000, "/sdcard/clip.mp4", "2024", 0))
        else listOf(
            arrayOf<Any?>(1, "Ann", "Short", 2000, "/sdcard/short.mp3", "2023", 5),
            arrayOf<Any?>(2, "Bob", "Long", 9000, "/sdcard/long.mp3", "2023", 5),
            arrayOf<Any?>(3, "Cy", "Bare", 5000, "/sdcard/bare.mp3", "2023", 0)
        )
        if (segments.contains("albumart")) {
            // An album-art path with no media segment gets one row whose _data is /sdcard/art.jpg,
            // whatever album id it names. One with a media segment gets an empty cursor.
            if (!segments.contains("media")) cursor.addRow(arrayOf<Any?>(0, null, null, 0, "/sdcard/art.jpg", null, 0))
            return cursor
        }
        // A numeric last segment keeps only the row with that _id, so .../2 returns Long;
        // otherwise all rows return. Selection, args and sort are ignored, so any ordering is the
        // caller's.
        val id = uri.lastPathSegment?.toIntOrNull()
        rows.filter { id == null || it[0] == id }.forEach { cursor.addRow(it) }
        return cursor
    }

    /**
     * Writes change nothing: insert returns null, and delete and update report 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
