/*
 * Checks ApngExtractFrames.process and ApngInfo.createApng on a small animated PNG from the test
 * resources and on files with no animation. process runs first and returns the frame count.
 * createApng then lists the frame files and the per-frame duration, and pixels decodes those
 * frames to check their colours. NATIVE graphics mode makes BitmapFactory decode real pixel
 * values.
 */
package com.dalrivio.veflow.helper.apng

import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

/**
 * The frames of an animated style (StyleInfo.initApng): a 4x4 red first frame, then a 2x2 blue
 * frame at (1, 1) blended over it, each shown 1/10 s.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ApngFramesTest {

    /**
     * Returns the width, then the colours on the diagonal from (0,0) to (3,3), which is enough to
     * see where the 2x2 frame lands.
     */
    private fun pixels(path: String): IntArray {
        val bytes = File(path).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return intArrayOf(bitmap.width, bitmap.getPixel(0, 0), bitmap.getPixel(1, 1), bitmap.getPixel(2, 2), bitmap.getPixel(3, 3))
    }

    @Test
    fun framesAreComposedOntoTheWholeCanvas() {
        val dir = Files.createTempDirectory("apng").toFile()
        val file = File(dir, "sparkle.png")
        // Copied into a temp folder so that process works on its own file.
        javaClass.getResourceAsStream("/flow/sparkle.png")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        assertEquals(2, ApngExtractFrames.process(file))
        val info = ApngInfo.createApng(file, "sparkle")
        assertEquals(0.1f, info.itemDuration, 0.001f)
        val red = 0xffff0000.toInt()
        val blue = 0xff0000ff.toInt()
        assertEquals(listOf(4, red, red, red, red), pixels(info.frameList[0]).toList())
        // The second frame is still the full 4 px wide: blue at (1,1) and (2,2) from the blended
        // frame, red corners kept from the first.
        assertEquals(listOf(4, red, blue, blue, red), pixels(info.frameList[1]).toList())
    }

    @Test
    fun aStillPictureHasNoFrames() {
        val dir = Files.createTempDirectory("apng").toFile()
        val file = File(dir, "still.png")
        // A PNG without an animation control chunk: only its signature and header matter here.
        val sparkle = javaClass.getResourceAsStream("/flow/sparkle.png")!!.readBytes()
        // Keeps the first 33 bytes of the animated file and appends a fixed 12-byte tail.
        file.writeBytes(sparkle.copyOfRange(0, 33) + byteArrayOf(0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126))
        assertEquals(0, ApngExtractFrames.process(file))
        assertEquals(0, ApngInfo.createApng(file, "still").frameList.size)
        // Three arbitrary bytes are no PNG at all and also give 0 frames.
        file.writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(0, ApngExtractFrames.process(file))
    }
}
