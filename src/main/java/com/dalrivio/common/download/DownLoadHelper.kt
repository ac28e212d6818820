/*
 * Fetches one URL with an asynchronous OkHttp call and streams the body to disk in 8 KB chunks.
 * DownloadManager.addDownload builds and registers each helper before start() runs. Every ending
 * (success, failure or cancellation) first calls onFinish on the main thread, and only then tells
 * the listener, unless cancel() came first.
 */
package com.dalrivio.common.download

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * One HTTP download of [url] to the file [path]. The body goes to a temporary file beside it,
 * which is renamed once complete; every callback reaches the listener on the main thread.
 */
class DownLoadHelper internal constructor(
    val key: String,
    val url: String,
    val path: String,
    private val listener: DownloadListener?,
    private val client: OkHttpClient,
    private val onFinish: (DownLoadHelper) -> Unit
) {
    /**
     * Every method runs on the main thread, and none runs after cancel().
     */
    interface DownloadListener {
        /** [progress] runs from 0 to 1. */
        fun downloadProgress(key: String, progress: Float)

        fun downloadCompleted(key: String, filePath: String)

        fun downloadFail(key: String, msg: String)
    }

    /**
     * OkHttp calls back on its own threads, so every report is posted through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var call: Call? = null

    /**
     * Written by cancel() and read in runnables posted to the main thread; volatile makes the
     * write visible there.
     */
    @Volatile
    private var canceled = false

    fun start() {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            // OkHttp rejects a malformed URL here; it is reported like any other failure, so
            // onFinish still unregisters the task.
            fail(e.message ?: "Bad url: $url")
            return
        }
        call = client.newCall(request).also {
            it.enqueue(object : Callback {
                // A cancelled call also ends here; onFinish still runs, but the listener stays
                // silent.
                override fun onFailure(call: Call, e: IOException) {
                    fail(e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use { save(it) }
                }
            })
        }
    }

    /** Stops the download; the listener hears nothing more. */
    fun cancel() {
        canceled = true
        call?.cancel()
    }

    private fun save(response: Response) {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            fail("HTTP ${response.code()} ${response.message()}")
            return
        }
        val target = File(path)
        val temp = File("$path.temp")
        try {
            target.parentFile?.mkdirs()
            val total = body.contentLength()
            var done = 0L
            body.byteStream().use { input ->
                temp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // An unknown (-1) or zero length posts no progress and avoids dividing by
                        // zero; e.g. 8192 of 20000 bytes gives about 0.41.
                        if (total > 0) {
                            val progress = done.toFloat() / total
                            post { listener?.downloadProgress(key, progress) }
                        }
                    }
                }
            }
            // Deleting first lets renameTo succeed on platforms where it won't replace an existing
            // file.
            if (target.exists()) target.delete()
            if (!temp.renameTo(target)) throw IOException("Can't move the download to $path")
        } catch (e: IOException) {
            temp.delete()
            fail(e.message ?: e.toString())
            return
        }
        finish { listener?.downloadCompleted(key, target.absolutePath) }
    }

    private fun fail(msg: String) = finish { listener?.downloadFail(key, msg) }

    /**
     * onFinish runs first, so by the time the listener hears the outcome, the key is already free
     * for a new download.
     */
    private fun finish(report: () -> Unit) {
        mainHandler.post {
            onFinish(this)
            if (!canceled) report()
        }
    }

    private fun post(action: () -> Unit) {
        mainHandler.post { if (!canceled) action() }
    }
}
