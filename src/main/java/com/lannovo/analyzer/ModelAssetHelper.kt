/*
 * Fetches the two model files one after the other and passes both absolute paths to the callback
 * once the second one finishes. The second download starts only from the first one's completion. A
 * failure of either file ends in failed, and the chain stops there.
 */
package com.lannovo.analyzer

import android.content.Context
import com.dalrivio.common.ServerConfig
import com.dalrivio.common.download.DownLoadHelper
import com.dalrivio.common.download.DownloadManager
import java.io.File

/**
 * Downloads the matting model pair (weights .bin and network .param) into the app's files and
 * reports both paths. The files are fetched from the folder model/ of the file server
 * (ServerConfig.URL).
 */
class ModelAssetHelper {
    interface Callback {
        fun begin()

        /** [progress] runs from 0 to 1 over both files. */
        fun progress(progress: Float)

        fun complete(bin: String?, param: String?)

        fun failed()
    }

    /**
     * True by default, so a pair already on disk is reused unless checkModel(false) was called
     * first.
     */
    private var reuse = true

    /** Whether a model pair already on disk is reported without downloading it again. */
    fun checkModel(reuse: Boolean) {
        this.reuse = reuse
    }

    fun startDownload(context: Context?, callback: Callback) {
        val base = ServerConfig.URL + "/files/model"
        // Without a context, failed is called and begin never is.
        if (context == null) {
            callback.failed()
            return
        }
        val dir = File(context.filesDir, FOLDER).apply { mkdirs() }
        val bin = File(dir, BIN)
        val param = File(dir, PARAM)
        // Both files must exist; with only one on disk, both are downloaded again. The reuse path
        // skips begin and progress.
        if (reuse && bin.exists() && param.exists()) {
            callback.complete(bin.absolutePath, param.absolutePath)
            return
        }
        callback.begin()
        download(base, BIN, bin, 0f, callback) {
            download(base, PARAM, param, 0.5f, callback) {
                callback.complete(bin.absolutePath, param.absolutePath)
            }
        }
    }

    private fun download(base: String, name: String, file: File, from: Float, callback: Callback, next: () -> Unit) {
        // Keys are "model_" plus the file name; trimming slashes avoids a doubled slash in the
        // url.
        DownloadManager.addDownload(KEY + name, base.trimEnd('/') + "/" + name, file.absolutePath,
            object : DownLoadHelper.DownloadListener {
                // Each file covers half the range, so the second file at 40% reports 0.5 + 0.4 / 2
                // = 0.7.
                override fun downloadProgress(key: String, progress: Float) = callback.progress(from + progress / 2)

                override fun downloadCompleted(key: String, filePath: String) = next()

                override fun downloadFail(key: String, msg: String) = callback.failed()
            }).start()
    }

    companion object {
        private const val FOLDER = "model"
        private const val KEY = "model_"
        const val BIN = "matting.bin"
        const val PARAM = "matting.param"
    }
}
