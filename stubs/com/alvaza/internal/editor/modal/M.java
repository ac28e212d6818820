package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native media engine's model handle (the engine itself is not rebuilt; see README).
 * The real class keeps its data in native memory keyed by int slots; this one keeps the same slots
 * in Java maps so that the SDK's models can write and read them, and records the dirty marks the
 * SDK sends to the renderer.
 */
public abstract class M {

    /** Receives the SDK's change marks; the stand-in keeps the union of the marks. */
    public static class Updater {
        private long dirty;

        public void markDirty(long what) {
            dirty |= what;
        }

        public long takeDirty() {
            long d = dirty;
            dirty = 0;
            return d;
        }
    }

    public final Updater updater = new Updater();
    private final Map<Integer, Object> slots = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();
    private final Map<Integer, String> strings = new HashMap<>();
    private long flags;
    private int width, height;
    private String mediaPath;
    private final RectF displaySource = new RectF(), displayTarget = new RectF();
    private final Rect outputSource = new Rect(), outputTarget = new Rect();
    private int timingStart = -1, timingEnd = -1, timingValue;

    protected M() {
    }

    protected M(M model) {
        if (model != null) {
            slots.putAll(model.slots);
            for (Map.Entry<Integer, List<Long>> e : model.arrays.entrySet()) {
                arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            strings.putAll(model.strings);
            flags = model.flags;
            width = model.width;
            height = model.height;
            mediaPath = model.mediaPath;
            displaySource.set(model.displaySource);
            displayTarget.set(model.displayTarget);
            outputSource.set(model.outputSource);
            outputTarget.set(model.outputTarget);
        }
    }

    public void native_setData(int key, byte[] data) {
        slots.put(key, data);
    }

    public void native_setData(int key, long value) {
        slots.put(key, value);
    }

    public void native_setData(int key, int value) {
        slots.put(key, (long) value);
    }

    public void native_setData(int key, Object value) {
        slots.put(key, value);
    }

    public long native_getLong(int key) {
        Object v = slots.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public int native_getInteger(int key) {
        return (int) native_getLong(key);
    }

    public byte[] native_getByteArray(int key) {
        Object v = slots.get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    public Object native_getObject(int key) {
        return slots.get(key);
    }

    /** Sets entry index of array key (index -1 appends). */
    public void native_setArrayData(int key, int index, long value) {
        List<Long> list = arrays.get(key);
        if (list == null) {
            list = new ArrayList<>();
            arrays.put(key, list);
        }
        if (index < 0 || index >= list.size()) {
            list.add(value);
        } else {
            list.set(index, value);
        }
    }

    public void native_setArrayData(int key, int index, Object value) {
        native_setArrayData(key, index, value instanceof Number ? ((Number) value).longValue() : (long) System.identityHashCode(value));
    }

    public void native_removeArrayData(int key) {
        arrays.remove(key);
    }

    public List<Long> native_getArrayData(int key) {
        List<Long> list = arrays.get(key);
        return list == null ? new ArrayList<Long>() : list;
    }

    public void setFlag(long flag) {
        flags |= flag;
    }

    public void setFlag(int flag) {
        setFlag((long) flag);
    }

    public void clearFlag(long flag) {
        flags &= ~flag;
    }

    public void clearFlag(int flag) {
        clearFlag((long) flag);
    }

    public boolean hasFlag(long flag) {
        return (flags & flag) == flag;
    }

    public boolean hasFlag(int flag) {
        return hasFlag((long) flag);
    }

    public void setValue(int key, long value) {
        native_setData(key, value);
    }

    public void setValue(int key, int value) {
        native_setData(key, (long) value);
    }

    public void setString(int key, long tag, String value) {
        strings.put(key, value);
    }

    public String getString(int key) {
        return strings.get(key);
    }

    /** Packs a rectangle into one word, 16 bits a side (left, top, right, bottom). */
    public static long packRect(Rect rect) {
        if (rect == null) {
            return 0L;
        }
        return (rect.left & 0xFFFFL) | (rect.top & 0xFFFFL) << 16 | (rect.right & 0xFFFFL) << 32 | (rect.bottom & 0xFFFFL) << 48;
    }

    public static Rect getRectFromNative(long packed) {
        return new Rect((short) (packed & 0xFFFF), (short) (packed >> 16 & 0xFFFF), (short) (packed >> 32 & 0xFFFF), (short) (packed >> 48 & 0xFFFF));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean setSize(int width, int height) {
        boolean changed = this.width != width || this.height != height;
        this.width = width;
        this.height = height;
        return changed;
    }

    public float getDisAspectRatio(float ratio) {
        return height == 0 ? ratio : (float) width / height;
    }

    protected void setMediaPath(String path) {
        mediaPath = path;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /** 1 image, 2 video, 3 audio, 0 unknown: read from the path's name. */
    public int getMediaType() {
        if (mediaPath == null) {
            return 0;
        }
        String p = mediaPath.toLowerCase();
        if (p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".3gp") || p.endsWith(".mkv") || p.endsWith(".webm")) {
            return 2;
        }
        if (p.endsWith(".mp3") || p.endsWith(".aac") || p.endsWith(".m4a") || p.endsWith(".wav") || p.endsWith(".ogg")) {
            return 3;
        }
        return 1;
    }

    public void setDisplayRects(RectF source, RectF target) {
        if (source != null) displaySource.set(source);
        if (target != null) displayTarget.set(target);
    }

    public RectF getDisplayTarget() {
        return displayTarget;
    }

    public void setOutputRects(Rect source, Rect target) {
        if (source != null) {
            outputSource.set(source);
            native_setData(16, packRect(source));
        }
        if (target != null) outputTarget.set(target);
    }

    public Rect getOutputSource() {
        return outputSource;
    }

    public void setTiming(int start, int end, int value, boolean send) {
        if (start >= 0) timingStart = start;
        if (end >= 0) timingEnd = end;
        timingValue = value;
        if (send) updater.markDirty(1L);
    }

    public int getTimingStart() {
        return timingStart;
    }

    public int getTimingEnd() {
        return timingEnd;
    }

    public void setFilter(int id, VisualM.EffectParams params, boolean send) {
        native_setData(0x7F000000 | id, params);
        if (send) updater.markDirty(1L);
    }

    public void onPrepare(int start, int end, EnhanceVideoEditor editor) {
        setTiming(start, end, timingValue, false);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mediaPath);
    }

    protected void readFromParcel(Parcel source) {
        flags = source.readLong();
        width = source.readInt();
        height = source.readInt();
        mediaPath = source.readString();
    }

    public void release() {
        slots.clear();
        arrays.clear();
    }
}
