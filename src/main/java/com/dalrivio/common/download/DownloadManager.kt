/*
 * Keeps at most one DownLoadHelper per key, and all of them share one OkHttpClient. Callers check
 * isCanDownload, then call addDownload, then call start() on the helper it returns. Each helper
 * removes itself from the map when it ends.
 */
package com.dalrivio.common.download

import android.content.Context
import com.dalrivio.common.R
import com.dalrivio.common.utils.NetWorkUtils
import com.dalrivio.common.utils.ToastUtils
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Runs the downloads of every part, one task per key.
 */
object DownloadManager {
    /**
     * One client, so every download shares OkHttp's connection pool and threads; the read timeout
     * applies between reads, not to the whole download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val tasks = LinkedHashMap<String, DownLoadHelper>()

    /**
     * A download may start when [info] is not downloading already, no task runs under [key] and
     * the network is up (else the user is told to check it).
     */
    fun isCanDownload(context: Context?, info: BaseDownload, key: String): Boolean {
        if (context == null || info.downStatue == DownloadStatue.DOWN_ING || tasks.containsKey(key)) {
            return false
        }
        if (!NetWorkUtils.isConnected(context)) {
            ToastUtils.show(context, context.getString(R.string.common_check_network))
            return false
        }
        return true
    }

    /** Registers a download of [url] to [path]; it runs once its start() is called. */
    fun addDownload(key: String, url: String, path: String, listener: DownLoadHelper.DownloadListener?): DownLoadHelper {
        // An older task under the same key is cancelled silently. Its later onFinish finds a
        // different helper in the map and, because of the identity check, leaves the new one
        // registered.
        tasks.remove(key)?.cancel()
        val helper = DownLoadHelper(key, url, path, listener, client) { done ->
            if (tasks[done.key] === done) tasks.remove(done.key)
        }
        tasks[key] = helper
        return helper
    }

    /** Cancels every running download. */
    fun closeAll() {
        // Cancelled helpers still call onFinish later, and by then their keys are already gone.
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }
}
