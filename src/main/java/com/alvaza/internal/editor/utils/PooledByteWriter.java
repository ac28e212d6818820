/*
 * Appends values to a growing byte array in little-endian order and reads them back with a
 * separate cursor, so one object serves as both writer and reader of a record. size counts the
 * bytes written and position the bytes read. reset sets both to zero, and setData fills the writer
 * with given bytes to read. Writers are reused through a pool of at most eight: obtain takes one
 * or makes a new one, and recycle empties it and returns it.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Little-endian byte records the SDK hands to the engine: ints, longs, floats, booleans (as an
 * int 0/1), strings (byte length, -1 for null, then UTF-8), points (two floats), rects (four ints
 * or floats), byte arrays (length then bytes). Writes append; reads go from the start. Writers
 * come from a small pool: {@link #obtain()} and give back with {@link #recycle()}.
 */
public class PooledByteWriter {

    /**
     * At most this many idle writers are kept; further recycled ones are left to the garbage
     * collector.
     */
    private static final int POOL_SIZE = 8;
    private static final ArrayDeque<PooledByteWriter> POOL = new ArrayDeque<>();

    /**
     * Grows on demand in ensure. reset keeps the array, so a reused writer keeps its capacity.
     */
    private byte[] data = new byte[256];
    /**
     * Bytes written so far; writes append here.
     */
    private int size;
    /**
     * The read cursor, back at the start after reset or setData.
     */
    private int position;

    protected PooledByteWriter() {
    }

    public static PooledByteWriter obtain() {
        // The pool is shared across threads, so taking and returning writers both lock on it.
        synchronized (POOL) {
            PooledByteWriter writer = POOL.poll();
            return writer != null ? writer : new PooledByteWriter();
        }
    }

    public static PooledByteWriter acquire() {
        return obtain();
    }

    public void recycle() {
        reset();
        synchronized (POOL) {
            // contains() stops a writer recycled twice from sitting in the pool twice and being
            // handed to two users.
            if (POOL.size() < POOL_SIZE && !POOL.contains(this)) {
                POOL.push(this);
            }
        }
    }

    public void release() {
        recycle();
    }

    /**
     * Empties the writer: no bytes, reads from the start.
     */
    public void reset() {
        size = 0;
        position = 0;
    }

    public byte[] toByteArray() {
        // Only the written bytes are copied out, so later writes don't show in the returned array.
        return Arrays.copyOf(data, size);
    }

    /**
     * Replaces the content by the given bytes, to read them from the start.
     */
    public void setData(byte[] bytes, int offset, int length) {
        reset();
        write(bytes, offset, length);
    }

    public void wrap(byte[] bytes, int offset, int length) {
        setData(bytes, offset, length);
    }

    /**
     * Skips the flag (a boolean) that follows a record's type in its header.
     */
    public void skipHeader() {
        position += 4;
    }

    private void ensure(int more) {
        if (size + more > data.length) {
            // Doubling keeps appends cheap, and a request bigger than double wins. With 250 bytes
            // in a 256 array, adding 10 gives 512 and adding 600 gives 850.
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + more));
        }
    }

    /** Appends raw bytes. */
    public void write(byte[] bytes, int offset, int length) {
        ensure(length);
        // Throws if offset and length reach past the source array; size stays unchanged then.
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    public void writeByte(byte value) {
        ensure(1);
        data[size++] = value;
    }

    public PooledByteWriter writeInt(int value) {
        ensure(4);
        // Low byte first: 258 is written as 2, 1, 0, 0.
        data[size++] = (byte) value;
        data[size++] = (byte) (value >> 8);
        data[size++] = (byte) (value >> 16);
        data[size++] = (byte) (value >> 24);
        return this;
    }

    public void writeLong(long value) {
        // The low 32 bits go first, then the high ones, keeping the whole long little-endian.
        writeInt((int) value);
        writeInt((int) (value >> 32));
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeFloat(Float value) {
        // A null Float is written as 0.
        writeFloat(value != null ? value : 0f);
    }

    public void writeBoolean(boolean value) {
        writeInt(value ? 1 : 0);
    }

    public void writeString(String value) {
        // -1 marks null, which readString turns back into null; an empty string writes length 0.
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not chars: "é" writes 2, then its two bytes.
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public void writePoint(PointF point) {
        writeFloat(point.x);
        writeFloat(point.y);
    }

    public void write(int value) {
        writeInt(value);
    }

    public void write(long value) {
        writeLong(value);
    }

    public void write(float value) {
        writeFloat(value);
    }

    public void write(String value) {
        writeString(value);
    }

    public void write(PointF value) {
        writePoint(value);
    }

    public void write(Rect value) {
        writeInt(value.left);
        writeInt(value.top);
        writeInt(value.right);
        writeInt(value.bottom);
    }

    public void write(RectF value) {
        writeFloat(value.left);
        writeFloat(value.top);
        writeFloat(value.right);
        writeFloat(value.bottom);
    }

    /**
     * Writes a value by its type: Integer, Long, Float, Boolean, String, PointF, Rect, RectF,
     * byte[] (length then bytes) and PointF[] (count then points); null writes the int -1.
     */
    public <T> void write(T value) {
        // This null marker is the same int -1 as a null string's, so the reader must know which
        // type was written.
        if (value == null) {
            writeInt(-1);
        } else if (value instanceof Integer) {
            writeInt((Integer) value);
        } else if (value instanceof Long) {
            writeLong((Long) value);
        } else if (value instanceof Float) {
            writeFloat((Float) value);
        } else if (value instanceof Double) {
            // A Double is narrowed to a float and takes four bytes, not eight.
            writeFloat(((Double) value).floatValue());
        } else if (value instanceof Boolean) {
            writeBoolean((Boolean) value);
        } else if (value instanceof String) {
            writeString((String) value);
        } else if (value instanceof PointF) {
            writePoint((PointF) value);
        } else if (value instanceof Rect) {
            // The casts send Rect and RectF to their own overloads.
            write((Rect) value);
        } else if (value instanceof RectF) {
            write((RectF) value);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            writeInt(bytes.length);
            write(bytes, 0, bytes.length);
        } else if (value instanceof PointF[]) {
            PointF[] points = (PointF[]) value;
            writeInt(points.length);
            for (PointF p : points) {
                writePoint(p);
            }
        } else {
            // Any other type is refused before anything is written, so nothing partial lands in
            // the buffer.
            throw new IllegalArgumentException("can't write " + value.getClass());
        }
    }

    public int readInt() {
        // Checks that four more bytes were written. Reading past size throws rather than returning
        // stale bytes left in the array.
        if (position + 4 > size) {
            throw new IndexOutOfBoundsException("read past the end");
        }
        // Each byte is masked with 0xff because Java bytes are signed; without the mask, a byte of
        // -1 would spread ones over the higher bytes.
        int v = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
        position += 4;
        return v;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public String readString() {
        int length = readInt();
        // Any negative length, not just -1, reads as null.
        if (length < 0) {
            return null;
        }
        // The byte count is checked against what was written before decoding.
        if (position + length > size) {
            throw new IndexOutOfBoundsException("read past the end");
        }
        String s = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return s;
    }
}
