/*
 * Gives the flow tests the host's setup and ways to wait on asynchronous work under Robolectric.
 * Each test calls init first. waitFor, background and first all turn the main looper by hand,
 * because work posted there runs only when the test idles it.
 */
package com.dalrivio.veflow

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.dalrivio.common.ServerConfig
import com.dalrivio.veflow.entry.FlowConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.stubs.StubServer
import com.tencent.mmkv.MMKV
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * What the host does before the flow part runs: MMKV, the stub servers and FlowSdkInit.init
 * (once per test JVM, as in the app), then a config pointing both servers at the setting.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
object FlowTestSupport {
    const val UUID = "flow-tester"

    fun init(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MMKV.initialize(app)
        StubServer.start()
        FlowSdkInit.init(app, "flow-test-key", "flow-test-secret", "flow-test-licence")
        // The config is replaced on every call, after init, so both URLs always follow
        // ServerConfig.URL.
        FlowSdkInit.flowConfig = FlowConfig.Builder()
            .setBaseUrl(ServerConfig.URL + "/")
            .setBaseUploadUrl(ServerConfig.URL + "/")
            .setUUID(UUID)
            .get()
        return app
    }

    /** A picture from the stub data, copied where a picker would leave it. */
    fun picture(name: String = "lake.jpg"): String {
        val dest = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, name)
        // The relative source path resolves against the test's working directory; true overwrites
        // a copy left by an earlier call.
        File("stubs/data/files/img/$name").copyTo(dest, true)
        return dest.absolutePath
    }

    /** Runs the main looper until [done] holds (or 20 s pass). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms, idling the main looper each round; on timeout it returns without
        // failing, so the caller's own assertion reports the miss.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle runs whatever the condition's completion posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs [block] off the main thread, as the screens do, while the main looper runs. */
    fun background(block: suspend () -> Unit) {
        // The job belongs to no test scope; its completion is polled while the main looper turns,
        // so main-thread work the block waits on can still run.
        val job = GlobalScope.launch(Dispatchers.IO) { block() }
        waitFor { job.isCompleted }
    }

    /** The first value a LiveData gives its observer. */
    fun <T> first(data: LiveData<T>): T {
        var value: T? = null
        var set = false
        // set makes later values ignored; observeForever needs no lifecycle owner.
        data.observeForever { if (!set) { value = it; set = true } }
        waitFor { set }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
