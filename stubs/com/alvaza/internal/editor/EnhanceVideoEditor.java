/*
 * Static fields shared by every instance hold the app context, the placeholder path and the
 * custom-filter registry, whose ids count up from 1. Each instance keeps its own visuals and
 * audios lists, which getDuration, snapshot, playback and both exports read. Playback adds the
 * uptime elapsed since the last step on a 40 ms main-looper tick. At the end it wraps to 0 with
 * info 202 when auto-repeat is on; otherwise it stops at the duration and reports completion. An
 * export posts its start and then eleven progress steps, 0 to 10 tenths of the duration (1000 when
 * the duration is 0), one after another. It then writes the file on the main thread, or ends with
 * -8 if cancelled before that. Video export writes a PNG of the frame at 0 ms, sized from the
 * config or 640x360.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.EditorModel;
import com.alvaza.internal.editor.modal.ExportConfiguration2;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.utils.internal.TextRasterizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native media engine (a renderer and codec host, not rebuilt; see README). It
 * keeps the visuals and audio objects the SDK gives it, keeps a playback clock on the main looper
 * and reports prepared/progress/completion, draws image visuals (their crop, in pixels of the
 * source) into bitmaps for snapshots, and for an export reports progress and writes the output
 * file from what it composed: the composed first frame as PNG for a video, the concatenated
 * sources for audio. It decodes no codec.
 */
public class EnhanceVideoEditor implements PreviewSurface, SurfaceRenderer {

    public static class SizeBase {
        public int width;
        public int height;

        public SizeBase(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public interface FileDescriptorProvider {
        Object open(int mode, int type, Object args);

        int kind();
    }

    public interface OnExtraDrawListener {
        long onExtraDraw(EnhanceVideoEditor editor, M mGroup, long timeVE, ExtraDrawFrame f, Object textureResourceID);
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated(M mGroup);
    }

    public interface ExportProgressListener {
        void onStart(EnhanceVideoEditor editor);

        void onProgress(EnhanceVideoEditor editor, int progress, int max);

        void onFinish(EnhanceVideoEditor editor, int result);
    }

    public interface ExportCallback {
        void onExportStart(EnhanceVideoEditor editor);

        void onExportProgress(EnhanceVideoEditor editor, int complete, int max);

        void onExportEnd(EnhanceVideoEditor editor, int errno);
    }

    public interface OnEditorInfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object argument);
    }

    public interface OnInfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int ext, Object extra);
    }

    public interface OnPreparedListener {
        void onPrepared(EnhanceVideoEditor editor);
    }

    public interface OnErrorListener {
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(EnhanceVideoEditor editor);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(EnhanceVideoEditor editor, int msec);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(EnhanceVideoEditor mp, int mSeekMSec);
    }

    /** Result codes: 0 success, -2 a wrong state, -9 nothing to play or export, -272 a write error. */
    public static final int RESULT_OK = 0;
    private static final int TICK_MS = 40;

    private static Context appContext;
    private static String placeHolderPath;
    private static FileDescriptorProvider fileDescriptorProvider;
    private static TextRasterizer textRasterizer;
    private static final Map<Integer, Object> customFilters = new HashMap<>();
    private static int nextFilterId = 1;

    private final List<VisualM> visuals = new ArrayList<>();
    private final List<AudioObject> audios = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnExtraDrawListener extraDrawListener;
    private boolean extraDrawEnabled;
    private boolean autoRepeat, combined, exportMode, playing, exporting, cancelled;
    private int maxSize;
    private float aspectRatio;
    private int position;
    private long lastTick;

    public static void init(Context context, String packageName, String version, String appId, String key) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context appContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context darkness() {
        return appContext;
    }

    public static void setFileDescriptorProvider(FileDescriptorProvider provider) {
        fileDescriptorProvider = provider;
    }

    public static void setTextRasterizer(TextRasterizer rasterizer) {
        textRasterizer = rasterizer;
    }

    public static void setMediaPlaceHolderPath(String path) {
        placeHolderPath = path;
    }

    public static String getMediaPlaceHolderPath() {
        return placeHolderPath;
    }

    public static String getPlaceholderMedia() {
        return placeHolderPath;
    }

    /** Registers a filter description; returns its id (above 0). */
    public static int registerCustomFilter(Object filter) {
        synchronized (customFilters) {
            int id = nextFilterId++;
            customFilters.put(id, filter);
            return id;
        }
    }

    /** Registers a filter from a shader file; -1 when the file is missing. */
    public static int registerCustomFilter(Context context, String path) {
        return path != null && new File(path).exists() ? registerCustomFilter((Object) path) : -1;
    }

    public static boolean unregisterCustomFilter(int id) {
        synchronized (customFilters) {
            return customFilters.remove(id) != null;
        }
    }

    public static boolean unregisterAllCustomFilters() {
        synchronized (customFilters) {
            customFilters.clear();
            return true;
        }
    }

    public static void releaseMV(int id) {
    }

    public static boolean mediaExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Images count as all key frames; so does anything the stand-in cannot open. */
    public static boolean isAllKeyFrame(String path) {
        return true;
    }

    /** The media's duration in ms: 0 for an image or an unreadable file. */
    public static long getMediaDuration(String path, Object a, Object b) {
        if (!mediaExists(path) || decodeBounds(path) != null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Fills the size of an image; returns the duration in ms, or -1 when it can't be read. */
    public static int getMediaInfo(String path, MediaInfo info, Object extra) {
        if (!mediaExists(path)) {
            return -1;
        }
        BitmapFactory.Options o = decodeBounds(path);
        if (o != null && info != null) {
            info.setSize(o.outWidth, o.outHeight);
        }
        return (int) getMediaDuration(path, null, null);
    }

    public static EditorModel createMedia(Object owner, String path, boolean probe) {
        return mediaExists(path) ? new EditorModel(path) : null;
    }

    /**
     * A waveform of the range: one level per step of `density` ms, taken as the peak of the file's
     * bytes in that slice (the stand-in decodes no audio codec).
     */
    public static AudioWavePointInfo getWavePointInfo(String path, int start, int end, int density) {
        if (!mediaExists(path) || density <= 0 || end <= start) {
            return null;
        }
        int count = Math.max(1, (end - start) / density);
        float[] points = new float[count];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long length = file.length();
            long duration = Math.max(getMediaDuration(path, null, null), end);
            byte[] slice = new byte[256];
            for (int i = 0; i < count; i++) {
                long at = length * (start + (long) i * density) / duration;
                file.seek(Math.min(at, Math.max(0, length - 1)));
                int n = file.read(slice);
                int peak = 0;
                for (int k = 0; k < n; k++) {
                    peak = Math.max(peak, Math.abs((int) slice[k]));
                }
                points[i] = peak / 128f;
            }
        } catch (IOException e) {
            return null;
        }
        return new AudioWavePointInfo(start, end, points);
    }

    /** Draws the file's picture (an image, or a video frame at ms) scaled into the bitmap. */
    public static boolean snapshot(String path, Bitmap bitmap, int ms, boolean accurate) {
        Bitmap frame = loadFrame(path, ms);
        if (frame == null || bitmap == null) {
            return false;
        }
        new Canvas(bitmap).drawBitmap(frame, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
        return true;
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 ? o : null;
    }

    static Bitmap loadFrame(String path, int ms) {
        if (!mediaExists(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(ms * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    // ---- building ----

    public void prepare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(EnhanceVideoEditor.this);
                }
            }
        });
    }

    public void addVisual(VisualM visual) {
        if (visual != null) {
            visuals.add(visual);
        }
    }

    public void addAudioObject(AudioObject audio) {
        if (audio != null) {
            audios.add(audio);
        }
    }

    public List<VisualM> getVisuals() {
        return visuals;
    }

    public void setCombined(boolean combined) {
        this.combined = combined;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int build(boolean full, float aspectRatio, boolean combined, boolean a, boolean b, int maxShort) {
        this.aspectRatio = aspectRatio;
        this.combined |= combined;
        return visuals.isEmpty() && audios.isEmpty() ? -9 : RESULT_OK;
    }

    public int configure(boolean full, float aspectRatio, boolean combined, boolean a, boolean b, int maxShort) {
        return build(full, aspectRatio, combined, a, b, maxShort);
    }

    /** The length in ms: the latest end among the visuals' and audio objects' timings. */
    public int getDuration() {
        int end = 0;
        for (VisualM v : visuals) {
            end = Math.max(end, Math.max(v.getTimingEnd(), v.getTimingStart() + v.getDuration()));
        }
        for (AudioObject a : audios) {
            end = Math.max(end, a.getTimingEnd());
        }
        return end;
    }

    /**
     * Draws the image visuals showing at ms over the bitmap, in the order they were added (a
     * group's in its order), each into its display rect (fractions of the frame; the whole frame
     * when unset): a picture, a video frame, a caption's picture, or a plain colour.
     */
    public boolean snapshot(int ms, Bitmap bitmap, boolean accurate) {
        if (bitmap == null) {
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        boolean drawn = false;
        for (VisualM v : visuals) {
            drawn |= draw(canvas, bitmap, v, ms);
        }
        return drawn;
    }

    private static boolean draw(Canvas canvas, Bitmap bitmap, VisualM v, int ms) {
        if (v == null) {
            return false;
        }
        int start = Math.max(0, v.getTimingStart());
        int end = v.getTimingEnd() > 0 ? v.getTimingEnd() : Integer.MAX_VALUE;
        if (ms < start || ms >= end) {
            return false;
        }
        if (v instanceof MGroup) {
            boolean drawn = false;
            for (int i = 0; i < ((MGroup) v).getChildCount(); i++) {
                drawn |= draw(canvas, bitmap, ((MGroup) v).getItem(i), ms);
            }
            return drawn;
        }
        RectF target = new RectF(v.getDisplayTarget());
        if (target.isEmpty()) {
            target.set(0, 0, 1, 1);
        }
        RectF rect = new RectF(target.left * bitmap.getWidth(), target.top * bitmap.getHeight(),
                target.right * bitmap.getWidth(), target.bottom * bitmap.getHeight());
        if (v instanceof ImageObject && ((ImageObject) v).getColor() != 0) {
            Paint paint = new Paint();
            paint.setColor(((ImageObject) v).getColor());
            canvas.drawRect(rect, paint);
            return true;
        }
        Bitmap frame = loadFrame(v.getMediaPath() != null ? v.getMediaPath() : v.getString(1), ms - start);
        if (frame == null) {
            return false;
        }
        Rect clip = v.getOutputSource();
        canvas.drawBitmap(frame, clip.isEmpty() ? null : clip, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
        return true;
    }

    // ---- export ----

    /** Video export: composes the first frame and writes it to the path as PNG. */
    public int export(String path, ExportConfiguration2 config, Object audioConfig, final ExportProgressListener listener,
                      float frameRate, boolean async, String description) {
        if (exporting) {
            return -2;
        }
        if (visuals.isEmpty()) {
            return -9;
        }
        int width = config != null && config.getWidth() > 0 ? config.getWidth() : 640;
        int height = config != null && config.getHeight() > 0 ? config.getHeight() : 360;
        final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        snapshot(0, frame, true);
        runExport(path, new Writer() {
            @Override
            public void write(FileOutputStream out) throws IOException {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }, listener, null);
        return RESULT_OK;
    }

    /** Audio export: writes the audio sources one after another to the path. */
    public int export(String path, Object videoConfig, Object visualConfig, Object audioConfig, boolean async,
                      ExportCallback callback) {
        if (exporting) {
            return -2;
        }
        if (audios.isEmpty()) {
            return -9;
        }
        runExport(path, new Writer() {
            @Override
            public void write(FileOutputStream out) throws IOException {
                for (AudioObject a : audios) {
                    File source = a.getPath() == null ? null : new File(a.getPath());
                    if (source != null && source.isFile()) {
                        out.write(java.nio.file.Files.readAllBytes(source.toPath()));
                    }
                }
            }
        }, null, callback);
        return RESULT_OK;
    }

    private interface Writer {
        void write(FileOutputStream out) throws IOException;
    }

    /** Reports start, ten progress steps and the end on the main looper; a cancel ends with -8. */
    private void runExport(final String path, final Writer writer, final ExportProgressListener listener,
                           final ExportCallback callback) {
        exporting = true;
        cancelled = false;
        final int max = getDuration() > 0 ? getDuration() : 1000;
        handler.post(new Runnable() {
            int step = -1;

            @Override
            public void run() {
                if (step < 0) {
                    if (listener != null) listener.onStart(EnhanceVideoEditor.this);
                    if (callback != null) callback.onExportStart(EnhanceVideoEditor.this);
                } else if (!cancelled && step <= 10) {
                    if (listener != null) listener.onProgress(EnhanceVideoEditor.this, max * step / 10, max);
                    if (callback != null) callback.onExportProgress(EnhanceVideoEditor.this, max * step / 10, max);
                }
                step++;
                if (!cancelled && step <= 10) {
                    handler.post(this);
                    return;
                }
                int result = cancelled ? -8 : RESULT_OK;
                if (!cancelled) {
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        writer.write(out);
                    } catch (IOException e) {
                        result = -272;
                    }
                }
                exporting = false;
                if (listener != null) listener.onFinish(EnhanceVideoEditor.this, result);
                if (callback != null) callback.onExportEnd(EnhanceVideoEditor.this, result);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public void cancelExport() {
        cancelled = true;
    }

    public void stopExport() {
        cancelled = true;
    }

    // ---- playback ----

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position += (int) (now - lastTick);
            lastTick = now;
            int duration = getDuration();
            if (position >= duration) {
                if (autoRepeat && duration > 0) {
                    position = 0;
                    if (infoListener != null) infoListener.onInfo(EnhanceVideoEditor.this, 202, 0, null);
                } else {
                    position = duration;
                    playing = false;
                    if (completionListener != null) completionListener.onCompletion(EnhanceVideoEditor.this);
                    return;
                }
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void start() {
        if (getDuration() <= 0) {
            if (errorListener != null) errorListener.onError(this, -9, 0);
            return;
        }
        if (position >= getDuration()) {
            position = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, TICK_MS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(ticker);
    }

    public void stop() {
        pause();
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }

    public void seekTo(final int ms, int mode) {
        position = Math.max(0, Math.min(ms, getDuration()));
        lastTick = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(EnhanceVideoEditor.this, position);
            }
        });
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    @Override
    public void setExtraDrawListener(OnExtraDrawListener listener) {
        extraDrawListener = listener;
    }

    @Override
    public void setExtraDrawEnabled(boolean enabled) {
        extraDrawEnabled = enabled;
    }

    /** Runs the extra-draw listener for a frame (what is the time in ms, argument the frame). */
    @Override
    public long invokeExtraDraw(int what, Object argument) {
        if (!extraDrawEnabled || extraDrawListener == null || !(argument instanceof ExtraDrawFrame)) {
            return 0;
        }
        return extraDrawListener.onExtraDraw(this, null, what, (ExtraDrawFrame) argument, null);
    }

    public void release() {
        pause();
        cancelled = true;
        visuals.clear();
        audios.clear();
    }

    public void destroy() {
        release();
    }
}
