/*
 * Writes mixed values with a pooled writer, checks the raw byte layout, recycles the writer and
 * reads the bytes back with the same pooled object. It then checks that DataBuffer, a
 * PooledByteWriter subtype, is reused and left empty after release.
 */
package com.alvaza.internal.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PooledByteWriterTest {

    @Test
    public void recordsReadBackInOrderAndWritersAreReused() {
        PooledByteWriter writer = PooledByteWriter.obtain();
        writer.writeInt(4);
        writer.writeBoolean(true);
        writer.writeString("字幕");
        writer.write((Object) null);
        writer.write(new PointF(1.5f, -2f));
        byte[] bytes = writer.toByteArray();
        // Expected layout: the int takes 4 bytes and the boolean 4. The string takes a 4-byte
        // length plus 6 UTF-8 bytes for its two CJK characters. The null string takes 4 and the
        // point takes two 4-byte floats, 30 bytes in all.
        assertEquals(4 + 4 + 4 + 6 + 4 + 8, bytes.length);
        assertEquals(1, bytes[4]);
        writer.recycle();

        PooledByteWriter reader = PooledByteWriter.acquire();
        // acquire returns the very instance that recycle put back into the pool.
        assertSame(writer, reader);
        reader.wrap(bytes, 0, bytes.length);
        assertEquals(4, reader.readInt());
        // skipHeader passes over the boolean's bytes, so the next read returns the string.
        reader.skipHeader();
        assertEquals("字幕", reader.readString());
        assertNull(reader.readString());
        assertEquals(1.5f, reader.readFloat(), 0);
        assertEquals(-2f, reader.readFloat(), 0);
        reader.release();

        DataBuffer buffer = DataBuffer.getInstance();
        buffer.writeFloat(3f);
        assertEquals(3f, buffer.readFloat(), 0);
        buffer.release();
        assertSame(buffer, DataBuffer.getInstance());
        assertEmpty(buffer);
    }

    private static void assertEmpty(PooledByteWriter w) {
        assertEquals(0, w.toByteArray().length);
    }
}
