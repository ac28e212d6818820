/*
 * Answers text-rendering requests from the editor through open(type, flag, data). The request
 * bytes go into the shared DataBuffer and are read back as font file and size, then, for types 2
 * and 3, a plain-text flag and the text. The reply is written back into the same buffer. Type 1
 * returns line spacing and ascent, type 2 a glyph bitmap with its layout numbers, and type 3 the
 * glyph outline contours sampled every pixel as float arrays. A single Paint, Canvas, Path pair
 * and bounds Rect are reused, and open is synchronized, so requests through it run one at a time
 * against them.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.DataBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rasterizes text for the editor. Depending on the request type passed to
 * {@link #process(int, int, Object)} it returns font metrics, a glyph bitmap
 * or the sampled outline points of the glyphs.
 */
public class TextRasterizer implements EnhanceVideoEditor.FileDescriptorProvider {

    /**
     * Constructed with 500. renderPath takes PointF objects from here and releases them after
     * copying their coordinates, so later requests can reuse them.
     */
    static ObjectPool.PoolStore<PointF> pointPool = new ObjectPool.PoolStore<PointF>(
            500);
    /**
     * Whether glyph outlines are merged with {@link Path.Op#UNION} before
     * being measured.
     */
    private boolean useUnion = MediaUtils.usePathUnion();
    /**
     * Scratch bounds rectangle that each render request overwrites.
     */
    private Rect textBounds = new Rect();

    /**
     * Spacing and the absolute ascent of a font, plus the size they were measured at.
     */
    private static class TextMetrics {
        float ascent, spacing, size;
    }

    /**
     * Keyed by the font name's hash only; the size is not part of the key.
     */
    private SparseArray<TextMetrics> metricsCache = new SparseArray<>();
    private Canvas canvas = new Canvas();

    /**
     * The 196000 budget counts bytes, because sizeOf returns the bitmap's byte count, and a
     * recycled bitmap counts as zero. Removing an entry recycles its bitmap, so a bitmap handed
     * out by renderBitmap stays owned by this cache and becomes unusable once it is evicted,
     * cleared or released.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(196000) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return sizeOfBitmap(key, value);
        }

        protected int sizeOfBitmap(String key, Bitmap value) {
            if (value != null && !value.isRecycled()) {
                return value.getByteCount();
            }
            return 0;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                                    Bitmap oldValue, Bitmap newValue) {
            onEntryRemoved(evicted, key, oldValue, newValue);
        }

        /**
         * Recycles the bitmap that was evicted, removed or replaced.
         */
        protected void onEntryRemoved(boolean evicted, String key,
                                      Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (oldValue != null) {
                oldValue.recycle();
            }
        }

    };

    private Path unionPath, path;
    private PathMeasure pathMeasure;
    private Paint p;

    /**
     * Created once, white, anti-aliased and with linear text; later calls only change its typeface
     * and size.
     */
    private void initPaint() {
        if (p == null) {
            p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            p.setColor(Color.WHITE);
        }
    }

    /**
     * Clears the outline path before each request. unionPath exists only when useUnion is set.
     */
    private void resetPaths() {
        initPaint();
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (pathMeasure == null) {
            pathMeasure = new PathMeasure();
        }
        if (useUnion) {
            if (unionPath == null) {
                unionPath = new Path();
            }
            unionPath.reset();
        }
    }

    /**
     * The key combines width, height and the Config ordinal. Requests of the same size and config
     * get the same bitmap object back, which is then cleared and redrawn. A bitmap larger than the
     * whole budget is not cached and is created again on each call.
     */
    private Bitmap getCachedBitmap(int width, int height, Bitmap.Config conf) {
        String key = String.format("%d_%d_%d", width, height, conf.ordinal());
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, conf);
            if (bitmap.getByteCount() <= bitmapCache.maxSize()) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public synchronized Object open(int type, int flag, Object dataIn) {
        Object result = null;
        DataBuffer buffer = DataBuffer.getInstance();
        try {
            // Anything other than a byte array gives null; the finally block still releases the
            // buffer.
            if (!(dataIn instanceof byte[]))
                return null;
            byte[] data = (byte[]) dataIn;
            initPaint();
            buffer.write(data, 0, data.length);
            switch (type) {
                case 1:
                    // font metrics
                    String fontFile = buffer.readString();
                    float fontSize = buffer.readFloat();
                    TextMetrics metrics = getMetrics(fontFile, fontSize);
                    buffer.reset();
                    // The type 1 reply holds two floats: spacing first, then ascent.
                    buffer.writeFloat(metrics.spacing);
                    buffer.writeFloat(metrics.ascent);
                    result = buffer.toByteArray();
                    break;
                case 2:
                    result = renderBitmap(buffer);
                    break;
                case 3:
                    result = renderPath(buffer);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = null;
        } finally {
            buffer.release();
        }
        return result;
    }

    private Object renderBitmap(DataBuffer buffer) {
        Object result;
        String fontFile = buffer.readString();
        float fontSize = buffer.readFloat();
        // A value of 1 marks plain text, which is drawn into an ALPHA_8 bitmap instead of
        // ARGB_8888.
        boolean isPlainText = buffer.readInt() == 1;
        String text = buffer.readString();
        if (text == null)
            return null;
        Bitmap bitmap;
        TextMetrics metrics = getMetrics(fontFile, fontSize);
        Typeface tf = CoreHelper.getTTFace(fontFile);
        p.setTypeface(tf);
        p.setTextSize(fontSize);
        float textWidth = p.measureText(text);
        textBounds.setEmpty();
        p.getTextBounds(text, 0, text.length(), textBounds);
        // Empty text throws here, and open turns that into null. When the text starts with an
        // ideographic or ASCII space, the bounds are replaced by the advance width and the line
        // spacing, so a leading blank still passes the size check below.
        if (text.charAt(0) == '\u3000' || text.charAt(0) == ' ') {
            textBounds.set(0, 0, (int) textWidth, (int) metrics.spacing);
        }
        if (textBounds.width() > 0 && textBounds.height() > 0) {
            buffer.reset();
            // The wider of the rounded advance and the ink width is used. An advance of 52.4 with
            // a bounds width of 55 gives 55.
            int bitmapWidth = Math.max(Math.round(textWidth), textBounds.width());
            int bitmapHeight = Math.round(metrics.spacing);
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (isPlainText) {
                config = Bitmap.Config.ALPHA_8;
            }
            bitmap = getCachedBitmap(bitmapWidth, bitmapHeight, config);

            canvas.setBitmap(bitmap);
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // Shifting by -left and |top| puts the ink's top-left corner at the bitmap origin.
            // Bounds left 2 and top -30 draw at (-2, 30).
            canvas.drawText(text, -textBounds.left, Math.abs(textBounds.top), p);

            // The reply holds bitmap width and height, ink left, top, width and height, then the
            // advance as a float. It is returned next to the bitmap.
            buffer.writeInt(bitmapWidth);
            buffer.writeInt(bitmapHeight);
            buffer.writeInt(textBounds.left);
            buffer.writeInt(textBounds.top);
            buffer.writeInt(textBounds.width());
            buffer.writeInt(textBounds.height());
            buffer.writeFloat(textWidth);
            result = new Object[]{
                    bitmap, buffer.toByteArray()};
        } else {
            result = null;
        }
        return result;
    }

    /**
     * An empty font name uses a fixed key in place of a hash. For a custom typeface, the default
     * typeface is measured first and the larger spacing and ascent are kept, so 23.4 against 21.0
     * gives 23.4. The paint is left with the requested typeface and size.
     */
    private TextMetrics getMetrics(String font, float size) {
        int key = TextUtils.isEmpty(font) ? 1544803905 : font
                .hashCode();
        TextMetrics metrics = metricsCache.get(key);
        if (metrics == null) {
            metrics = new TextMetrics();
            metrics.size = size;
            Typeface tf = CoreHelper.getTTFace(font);
            p.setTextSize(size);
            if (tf != null && tf != Typeface.DEFAULT) {
                p.setTypeface(null);
                metrics.spacing = p.getFontSpacing();
                metrics.ascent = Math.abs(p.ascent());
            }
            p.setTypeface(tf);
            metrics.spacing = Math.max(metrics.spacing, p.getFontSpacing());
            metrics.ascent = Math.max(metrics.ascent, Math.abs(p.ascent()));
        }
        return metrics;
    }

    private Object renderPath(DataBuffer buffer) {
        Object result = null;
        String fontFile = buffer.readString();
        float fontSize = buffer.readFloat();
        boolean isPlainText = buffer.readInt() == 1;
        String text = buffer.readString();
        if (text == null)
            return null;
        // only for plain text
        if (!isPlainText)
            return null;
        resetPaths();
        Typeface tf = CoreHelper.getTTFace(fontFile);
        p.setTypeface(tf);
        p.setTextSize(fontSize);
        textBounds.setEmpty();
        p.getTextBounds(text, 0, text.length(), textBounds);
        final int length = text.length();
        // Uses the same origin shift as the bitmap, so outline coordinates line up with the ink
        // drawn there.
        p.getTextPath(text, 0, length, -textBounds.left, Math.abs(textBounds.top), path);

        if (!path.isEmpty()) {
            // Path.op needs API level 19 or later, so older devices measure the raw glyph path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                pathMeasure.setPath(path, true);
            } else {
                if (useUnion) {
                    // The union merges overlapping glyph parts into one outline before sampling.
                    unionPath.op(path, Path.Op.UNION);
                    pathMeasure.setPath(unionPath, true);
                } else {
                    pathMeasure.setPath(path, true);
                }
            }
        } else {
            // no glyph outline: build a zigzag path over the text bounds
            path.lineTo(0, 0);
            // Bounds of 35x25 give points at 10 and 20 in each loop and stop at 30, because 30 is
            // not below 25. The path is measured open, not force-closed.
            int incr = 10;
            for (int x = incr, y = incr; x < textBounds.width()
                    && y < textBounds.height(); x += incr, y += incr) {
                path.lineTo(0, y);
                path.lineTo(x, 0);
            }
            for (int x = incr, y = incr; x < textBounds.width()
                    && y < textBounds.height(); x += incr, y += incr) {
                path.lineTo(x, textBounds.height());
                path.lineTo(textBounds.width(), y);
            }
            path.lineTo(textBounds.width(), textBounds.height());
            pathMeasure.setPath(path, false);
        }

        float accuracy = 1;
        float[] pos = new float[2];
        float[] tan = new float[2];
        float step = accuracy;

        List<List<PointF>> values = new ArrayList<List<PointF>>();
        do {
            List<PointF> points = new ArrayList<PointF>();
            float pathLength = pathMeasure.getLength();
            // Length 10.5 with step 1 gives count 12: distances 0 to 10 are sampled and i = 11
            // breaks, which gives 11 points.
            int count = (int) ((pathLength / step) + 2);
            for (int i = 0; i < count; i++) {
                float distance = (i * step);
                if (distance > pathLength)
                    break;
                pathMeasure.getPosTan(distance, pos, tan);
                PointF pt = pointPool.acquire();
                if (pt == null) {
                    pt = new PointF(pos[0], pos[1]);
                } else {
                    pt.set(pos[0], pos[1]);
                }
                points.add(pt);
            }
            if (count > 0) {
                values.add(points);
            }
        } while (pathMeasure.nextContour());
        // Each contour becomes one flat array of x, y pairs, and each point goes back to the pool
        // after copying.
        float[][] vertexs = new float[values.size()][];
        for (int i = 0; i < values.size(); i++) {
            List<PointF> points = values.get(i);
            float[] vertex = new float[points.size() * 2];
            vertexs[i] = vertex;
            for (int a = 0; a < points.size(); a++) {
                PointF p = points.get(a);
                vertex[a * 2] = p.x;
                vertex[a * 2 + 1] = p.y;
                pointPool.release(p);
            }
        }
        result = vertexs;
        return result;
    }

    /**
     * Evicting all entries recycles every cached bitmap through entryRemoved.
     */
    public synchronized void clearCache() {
        metricsCache.clear();
        bitmapCache.evictAll();
    }

    @Override
    public int kind() {
        // Fixed kind value reported to the editor's provider interface.
        return 2;
    }

    /**
     * Drops the cached glyph metrics and text bitmaps; called when the SDK is recycled.
     */
    public void release() {
        metricsCache.clear();
        bitmapCache.evictAll();
    }
}
