/*
 * Checks, below the UI, the rules the picker's screens rely on. These are how MusicSource keeps
 * one row for a track that is both favourite and history, and how MusicPagingSource merges stored
 * flags into server pages and sets its keys. It also covers how MusicPlayManager toggles,
 * switches, stops and handles an unreadable file, plus MusicContracts' result and stringForTime's
 * format. setUp gives every test a freshly initialised SDK and its database.
 */
package com.dalrivio.music

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.dalrivio.music.bean.MusicInfo
import com.dalrivio.music.bean.NetworkData
import com.dalrivio.music.db.AppDatabase
import com.dalrivio.music.entry.MusicContracts
import com.dalrivio.music.manager.MusicPlayManager
import com.dalrivio.music.utils.MusicUtils
import com.dalrivio.music.viewmodel.source.MusicPagingSource
import com.dalrivio.music.viewmodel.source.MusicSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** The rules the picker's jobs rest on: stored state, paging, playback, result and time format. */
@RunWith(RobolectricTestRunner::class)
class MusicRulesTest {
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        MusicTestSupport.initSdk()
        // Taken after initSdk has reset the database singleton, so each test uses the database of
        // its own application.
        db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Application>())
    }

    /**
     * A track whose ids and name are built from id, with every other field fixed.
     */
    private fun track(id: String) =
        MusicInfo(NetworkData(id, id, "name $id", 1000, "file", "cover", "mp3", "1", 0, 0, "", "", "1"))

    /**
     * Runs the block on Dispatchers.IO and blocks the test until it returns, so database work
     * stays off the main thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking { withContext(Dispatchers.IO) { block() } }

    @Test
    fun favouriteAndHistoryKeepTheRowForEachOther() = io {
        val source = MusicSource(db)
        val dao = db.musicDao
        val music = track("a").apply { collect = true; browsed = 2 }
        // Stored as favourite and browsed twice, so both deletes below act on this one row.
        source.insertMusic(music)
        // un-favouriting a browsed track keeps it in the history
        source.deleteCollect(music)
        assertEquals(listOf(false to 2), dao.getMusicInfo("a").map { it.collect to it.browsed })
        // removing it from the history then deletes the row
        source.deleteBrowsed(music)
        assertTrue(dao.getMusicInfo("a").isEmpty())
        // and the other way round: a favourite leaves the history but stays a favourite
        music.browsed = 1
        source.insertMusic(music.apply { collect = true })
        source.deleteBrowsed(music)
        assertEquals(listOf(true to 0), dao.getMusicInfo("a").map { it.collect to it.browsed })
        source.deleteCollect(music)
        assertTrue(dao.getMusicInfo("a").isEmpty())
    }

    @Test
    fun pagesFollowTheServerAndCarryStoredState() = runBlocking {
        // Stored before paging, so the server's m102 must come back carrying collect true and
        // browsed 3.
        io { MusicSource(db).insertMusic(track("m102").apply { collect = true; browsed = 3 }) }
        val source = MusicPagingSource(db, "m1")
        // A refresh with no key loads the first page. The server, not the load size of 10, decides
        // the page holds four tracks, and nextKey 2 points to the next one.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("m101", "m102", "m103", "m104"), first.data.map { it.networkData.id })
        assertEquals(2, first.nextKey)
        assertTrue(first.data[1].collect)
        assertEquals(3, first.data[1].browsed)
        assertEquals("m1", first.data[0].category)
        // Appending with key 2 returns the last two of the six tracks and a null nextKey, which
        // ends paging.
        val last = source.load(PagingSource.LoadParams.Append(2, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("m105", "m106"), last.data.map { it.networkData.id })
        assertNull(last.nextKey)
    }

    @Test
    fun playerTogglesTheSameTrackAndSwitchesToAnother() {
        val a = track("a")
        val b = track("b")
        // Idling the main looper lets the prepare finish, and initSdk's media info makes that
        // prepare immediate.
        val play = { music: MusicInfo? -> MusicPlayManager.setMusic(music); shadowOf(Looper.getMainLooper()).idle() }
        play(a)
        assertTrue(MusicPlayManager.isPlaying())
        // Setting the playing track again pauses it. A different track plays and becomes current,
        // and null stops playback and clears it.
        play(a)
        assertFalse(MusicPlayManager.isPlaying())
        play(b)
        assertTrue(MusicPlayManager.isPlaying())
        assertSame(b, MusicPlayManager.getMusic())
        play(null)
        assertFalse(MusicPlayManager.isPlaying())
        assertNull(MusicPlayManager.getMusic())
    }

    @Test
    fun anUnreadableTrackLeavesThePlayerIdle() {
        val bad = track("bad")
        // Makes this track's localPath throw IOException when it is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.localPath), IOException("unreadable"))
        MusicPlayManager.setMusic(bad)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(MusicPlayManager.getMusic())
        // The failed track is dropped and the status goes back to STATUE_DEFAULT.
        assertEquals(MusicPlayManager.PlayStatue.STATUE_DEFAULT, MusicPlayManager.musicStatueLiveData.value)
    }

    @Test
    fun contractReturnsOnePathOrNone() {
        val contract = MusicContracts()
        assertEquals(arrayListOf("/x.mp3"), contract.parseResult(Activity.RESULT_OK, MusicContracts.getIntent("/x.mp3")))
        // A cancelled result with no intent yields an empty list.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, null).isEmpty())
    }

    @Test
    fun timesShowMinutesSecondsAndTenthsAndHoursWhenLong() {
        // 1999 ms is 1.999 s, shown as 00:01.9, so the tenths are cut rather than rounded.
        assertEquals("00:01.9", MusicUtils.stringForTime(1999))
        // 3,725,300 ms is 1 h 2 min 5.3 s; passing an hour brings in the hours field.
        assertEquals("01:02:05.3", MusicUtils.stringForTime(3_725_300))
        // 125,000 ms with hours forced on and tenths off gives 00:02:05.
        assertEquals("00:02:05", MusicUtils.stringForTime(125_000, existsHours = true, existsMs = false))
    }
}
