/*
 * Tests DownloadManager against a local JDK HttpServer that serves a 100,000-byte file and a 404
 * path. Each download is started through the helper that addDownload returns and reports to a
 * Heard listener. waitFor polls the main looper until a completion or a failure is heard.
 * isCanDownload is checked for its refusals by key and by item, and a cancelled helper must free
 * its key without calling either ending callback.
 */
package com.dalrivio.common.download

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * The bytes cycle through 0 to 250. Since 251 divides no power of two, a block of power-of-two
     * size written at the wrong offset would not compare equal.
     */
    private val body = ByteArray(100_000) { (it % 251).toByte() }
    private lateinit var server: HttpServer
    private lateinit var dir: File

    /** What the listener heard. */
    private class Heard : DownLoadHelper.DownloadListener {
        /**
         * Every progress value is kept in order, but only the last completed path and failure
         * message are kept.
         */
        val progress = ArrayList<Float>()
        var completed: String? = null
        var failed: String? = null

        override fun downloadProgress(key: String, progress: Float) {
            this.progress.add(progress)
        }

        override fun downloadCompleted(key: String, filePath: String) {
            completed = filePath
        }

        override fun downloadFail(key: String, msg: String) {
            failed = msg
        }
    }

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port on loopback, and url() reads the port it was
        // given.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/file.zip") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/missing.zip") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        dir = Files.createTempDirectory("download").toFile()
    }

    @After
    fun stopServer() {
        // Downloads are closed before the server stops and the folder is deleted.
        DownloadManager.closeAll()
        server.stop(0)
        dir.deleteRecursively()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Polls for up to 10 s, idling the main looper each round so that callbacks posted there are
     * delivered. It returns without failing on timeout.
     */
    private fun waitFor(heard: Heard) {
        val end = System.currentTimeMillis() + 10_000
        while (heard.completed == null && heard.failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun downloadCompletesWithRisingProgress() {
        val heard = Heard()
        val target = File(dir, "a/file.zip")
        // The target's parent folder, a, does not exist yet.
        DownloadManager.addDownload("k1", url("/file.zip"), target.path, heard).start()
        waitFor(heard)
        assertEquals(target.absolutePath, heard.completed)
        assertArrayEquals(body, target.readBytes())
        // No file named path + .temp may remain after completion.
        assertFalse(File(target.path + ".temp").exists())
        assertTrue(heard.progress.isNotEmpty())
        // Sorting leaves the list unchanged only if progress never falls, and the last value must
        // be exactly 1.
        assertEquals(heard.progress.sorted(), heard.progress)
        assertEquals(1f, heard.progress.last(), 0f)
    }

    @Test
    fun failedDownloadReportsAndLeavesNoFile() {
        val heard = Heard()
        val target = File(dir, "missing.zip")
        DownloadManager.addDownload("k2", url("/missing.zip"), target.path, heard).start()
        waitFor(heard)
        assertNull(heard.completed)
        // A 404 status is reported as a failure whose message contains 404, and no target file is
        // created.
        assertTrue(heard.failed!!.contains("404"))
        assertFalse(target.exists())

        val refused = Heard()
        // A free port is taken and its socket closed again, so nothing listens there and the
        // connection is refused.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        DownloadManager.addDownload("k3", "http://127.0.0.1:$closedPort/file.zip", target.path, refused).start()
        waitFor(refused)
        assertTrue(refused.failed != null)
        assertFalse(target.exists())
    }

    @Test
    fun noSecondDownloadOfARunningItemOrKey() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val item = BaseDownload(url("/file.zip"))
        // A fresh item with an unused key may be downloaded.
        assertTrue(DownloadManager.isCanDownload(context, item, "k4"))
        DownloadManager.addDownload("k4", item.url, File(dir, "b.zip").path, Heard())
        // Once addDownload has registered k4, even without start, the same key is refused while
        // another key is still allowed.
        assertFalse(DownloadManager.isCanDownload(context, item, "k4"))
        assertTrue(DownloadManager.isCanDownload(context, item, "k5"))
        // An item whose downStatue is DOWN_ING is refused whatever the key, and a null context
        // refuses even a fresh item.
        item.downStatue = DownloadStatue.DOWN_ING
        assertFalse(DownloadManager.isCanDownload(context, item, "k5"))
        assertFalse(DownloadManager.isCanDownload(null, BaseDownload(item.url), "k5"))
    }

    @Test
    fun aDownloadCancelledThroughItsHelperFreesItsKey() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val item = BaseDownload(url("/file.zip"))
        val heard = Heard()
        val helper = DownloadManager.addDownload("k6", item.url, File(dir, "c.zip").path, heard)
        helper.start()
        // The download is cancelled right after start, and the key is then polled for up to 10 s
        // until isCanDownload allows k6 again.
        helper.cancel()
        val end = System.currentTimeMillis() + 10_000
        while (!DownloadManager.isCanDownload(context, item, "k6") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(DownloadManager.isCanDownload(context, item, "k6"))
        // Cancelling must call neither downloadCompleted nor downloadFail.
        assertNull(heard.completed)
        assertNull(heard.failed)
    }
}
