/*
 * Reads a PNG file as a list of chunks, groups the animation's chunks into frames, and renders the
 * frames in order on one full-size canvas. Each frame's data is rewrapped as a PNG of its own with
 * a resized header and the shared chunks, then decoded and drawn into its area, and the canvas is
 * saved after every frame. Dispose handling then prepares the canvas for the next frame, so frames
 * must be drawn strictly in order. ApngInfo calls readChunks and readFrames again to list the
 * files written.
 */
package com.dalrivio.veflow.helper.apng

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32

/**
 * Splits an animated PNG into whole frames: each frame's own image is composed onto the canvas
 * with its blend and dispose operations, and the canvas is written as <name><index>.png beside
 * the source (name = the source's name less its extension).
 */
object ApngExtractFrames {

    private val SIGNATURE = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)

    internal class Chunk(val type: String, val data: ByteArray)

    /**
     * Reads the fcTL fields at fixed big-endian offsets, as ByteBuffer reads by default; the
     * sequence number at offset 0 is not used.
     */
    internal class Frame(fcTL: ByteArray) {
        private val b = ByteBuffer.wrap(fcTL)
        val width = b.getInt(4)
        val height = b.getInt(8)
        val x = b.getInt(12)
        val y = b.getInt(16)
        // Masked so the two-byte fields read unsigned: 0xFFFF gives 65535 rather than -1.
        val delayNum = b.getShort(20).toInt() and 0xffff
        val delayDen = b.getShort(22).toInt() and 0xffff
        val dispose = fcTL[24].toInt()
        val blend = fcTL[25].toInt()
        // Gathers the frame's compressed image data, which may be spread over several IDAT or fdAT
        // chunks.
        val data = ByteArrayOutputStream()

        /** Seconds; a denominator of 0 means 1/100 s. */
        val delay: Float
            get() = delayNum / (if (delayDen == 0) 100f else delayDen.toFloat())
    }

    /** The chunks of a PNG file, or null when it is no PNG. */
    internal fun readChunks(file: File): List<Chunk>? {
        val list = ArrayList<Chunk>()
        DataInputStream(file.inputStream().buffered()).use { input ->
            val sig = ByteArray(8)
            input.readFully(sig)
            // A mismatch returns null from inside use, and use still closes the stream.
            if (!sig.contentEquals(SIGNATURE)) return null
            while (input.available() > 0) {
                // Each chunk is a length, a four-byte type, the data and a trailing CRC, which is
                // read past.
                val length = input.readInt()
                val type = ByteArray(4)
                input.readFully(type)
                val data = ByteArray(length)
                input.readFully(data)
                input.readInt()
                list.add(Chunk(String(type, Charsets.US_ASCII), data))
                // Stops at IEND, so any bytes after it are not read as chunks.
                if (list.last().type == "IEND") break
            }
        }
        return list
    }

    /** The animation's frames with their image data, empty when the file is no animated PNG. */
    internal fun readFrames(chunks: List<Chunk>): List<Frame> {
        // Without acTL the file is a still PNG and yields no frames.
        if (chunks.none { it.type == "acTL" }) return emptyList()
        val frames = ArrayList<Frame>()
        for (chunk in chunks) {
            when (chunk.type) {
                "fcTL" -> frames.add(Frame(chunk.data))
                // The default image belongs to the animation only when a fcTL comes before it.
                "IDAT" -> frames.lastOrNull()?.data?.write(chunk.data)
                // fdAT is IDAT data behind a sequence number.
                "fdAT" -> frames.lastOrNull()?.data?.write(chunk.data, 4, chunk.data.size - 4)
            }
        }
        return frames
    }

    /**
     * Writes the frames of an animated PNG; returns how many, or 0 when it is none (or fails).
     */
    fun process(file: File): Int {
        return try {
            val chunks = readChunks(file) ?: return 0
            val frames = readFrames(chunks)
            if (frames.isEmpty()) return 0
            // IHDR holds the full canvas width and height in its first eight bytes; if there is no
            // IHDR, first throws and the catch turns that into 0.
            val ihdr = chunks.first { it.type == "IHDR" }.data
            val width = ByteBuffer.wrap(ihdr).getInt(0)
            val height = ByteBuffer.wrap(ihdr).getInt(4)
            // Palette, transparency, gamma and the like stand before the first image data.
            val shared = chunks.takeWhile { it.type != "IDAT" && it.type != "fdAT" && it.type != "fcTL" }
                .filter { it.type != "IHDR" && it.type != "acTL" }
            // Output names come from this value: clip.png gives clip0.png, clip1.png and so on, in
            // the same folder.
            val name = file.nameWithoutExtension
            val canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(canvasBitmap)
            // SRC replaces the pixels of the area, alpha included, whereas a null paint composites
            // source-over.
            val source = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
            frames.forEachIndexed { i, frame ->
                val image = decodeFrame(ihdr, shared, frame) ?: return 0
                // The frame's rectangle on the canvas, from its offset and size: x 10 and width 20
                // cover columns 10 to 29.
                val area = Rect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height)
                // For dispose 2 the area is copied before drawing, so it can be put back after
                // this frame is saved.
                val previous = if (frame.dispose == 2 && i > 0) {
                    Bitmap.createBitmap(canvasBitmap, area.left, area.top, area.width(), area.height())
                } else null
                // Blend 0 overwrites the area; any other value composites over what the canvas
                // already holds.
                canvas.drawBitmap(image, null, area, if (frame.blend == 0) source else null)
                // Saved after drawing and before disposal, so each file shows the complete picture
                // at this frame.
                FileOutputStream(File(file.parentFile, "$name$i.png")).use {
                    canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                when {
                    // Puts back the area copied before this frame was drawn.
                    previous != null -> canvas.drawBitmap(previous, null, area, source)
                    // Dispose to background; on the first frame "previous" means the same.
                    frame.dispose != 0 -> canvas.save().also {
                        canvas.clipRect(area)
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        canvas.restore()
                    }
                }
            }
            frames.size
        } catch (e: Exception) {
            0
        }
    }

    /** One frame as a PNG of its own size, decoded. */
    private fun decodeFrame(ihdr: ByteArray, shared: List<Chunk>, frame: Frame): Bitmap? {
        val out = ByteArrayOutputStream()
        out.write(SIGNATURE)
        // Copied so that only width and height change to the frame's own, while the rest of the
        // header stays as in the file.
        val header = ihdr.copyOf()
        ByteBuffer.wrap(header).putInt(0, frame.width).putInt(4, frame.height)
        writeChunk(out, "IHDR", header)
        // The shared chunks give each frame the same palette and colour settings as the full
        // image.
        shared.forEach { writeChunk(out, it.type, it.data) }
        // fdAT data had its sequence numbers cut off when it was read, so the joined bytes form
        // ordinary IDAT data.
        writeChunk(out, "IDAT", frame.data.toByteArray())
        writeChunk(out, "IEND", ByteArray(0))
        val bytes = out.toByteArray()
        val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        // Null when the bytes cannot be decoded, and process then stops with 0.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    private fun writeChunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        // The length counts only the data, while the CRC covers the type and the data, as PNG
        // requires.
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typeBytes)
        out.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        // CRC32 gives an unsigned 32-bit value in a Long; toInt keeps its low four bytes for
        // writing.
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
}
