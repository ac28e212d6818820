/*
 * Runs EngineManager's matting engine end to end. The first test fetches the model pair through
 * ModelAssetHelper, builds config 1 from it, segments a two-tone picture and checks the mask's
 * alpha in each half, then hands a media to extraMedia. The second deletes the model file to get a
 * null config, and shows a bad model path reaching onFail. Heard keeps the last callback so tests
 * can poll or assert on it, and release after each test stops engine state from carrying over.
 */
package com.dalrivio.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.alvaza.models.MediaObject
import com.dalrivio.common.CommonInit
import com.dalrivio.engine.bean.config.MattingSegmentationConfig
import com.dalrivio.engine.listener.OnEngineExtraListener
import com.dalrivio.engine.listener.OnEngineSegmentationListener
import com.lannovo.analyzer.ModelAssetHelper
import com.stubs.StubServer
import com.valvalin.kapic.Wait
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.ByteBuffer

/**
 * Sky masks as the flow editor makes them: the model pair from the file server, then
 * EngineManager's matting engine on a picture and on a media. The native library's loading is the
 * device's (no-op here, as in MattingerTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.alvaza.matting"])
class EngineManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** What a listener heard: "mask" with the mask, "ready" or "fail CODE". */
    private class Heard : OnEngineSegmentationListener, OnEngineExtraListener {
        // Null until any callback fires, which is what the first test polls on.
        var what: String? = null
        var mask: Bitmap? = null
        override fun onSuccess(bitmap: Bitmap) { mask = bitmap; what = "mask" }
        // Only the fact of a buffer result is kept, none of its data.
        override fun onSuccess(buffer: ByteBuffer, width: Int, height: Int) { what = "buffer" }
        override fun init() { what = "ready" }
        override fun onFail(code: Int, msg: String) { what = "fail $code" }
    }

    @After
    fun release() = EngineManager.release()

    @Test
    fun masksTheSkyOfAPictureAndOfAMedia() {
        StubServer.start()
        CommonInit.initialize(context)
        var done = false
        ModelAssetHelper().startDownload(context, object : ModelAssetHelper.Callback {
            override fun begin() {}
            override fun progress(progress: Float) {}
            override fun complete(bin: String?, param: String?) { done = true }
            override fun failed() {}
        })
        // getMattingConfig needs the downloaded pair, so the test waits for complete before asking
        // for it.
        Wait.until("the model pair") { done }
        val config = EngineManager.getMattingConfig(1)!!
        val picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(120, 180, 250))
        // Rows 10 to 19 are painted an earth colour and rows 0 to 9 stay light blue. The mask is
        // then expected transparent at (5, 2) in the sky and opaque at (5, 15) below it.
        for (y in 10 until 20) for (x in 0 until 20) picture.setPixel(x, y, Color.rgb(90, 70, 40))
        val heard = Heard()
        EngineManager.asyncSegmentation(picture, config, heard)
        Wait.until("the mask") { heard.what != null }
        assertEquals(0, Color.alpha(heard.mask!!.getPixel(5, 2)))
        assertEquals(255, Color.alpha(heard.mask!!.getPixel(5, 15)))

        val media = Heard()
        EngineManager.extraMedia(MediaObject(File("stubs/data/files/img/sky.jpg").absolutePath), true, config, media)
        // Asserted straight after the call, so init must reach the listener before extraMedia
        // returns.
        assertEquals("ready", media.what)
    }

    @Test
    fun noModelNoConfigAndAMissingModelFails() {
        CommonInit.initialize(context)
        // Deleting the downloaded bin file is enough to make getMattingConfig(1) return null.
        File(CommonInit.context!!.filesDir, "model/" + ModelAssetHelper.BIN).delete()
        assertNull(EngineManager.getMattingConfig(1))
        val heard = Heard()
        EngineManager.asyncSegmentation(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
            MattingSegmentationConfig(1, "/no/model.bin", "/no/model.param"), heard)
        // Checked with no wait, so the failure, with code 0, arrives before asyncSegmentation
        // returns.
        assertEquals("fail 0", heard.what)
    }
}
