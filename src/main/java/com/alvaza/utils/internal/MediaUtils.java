/*
 * init sets static state once: the app context, the plug-in kit file and whether libraries load
 * externally. The folder, cache-record and recycle helpers depend on that state. The probing,
 * sizing and result helpers use only their arguments, except isSameSize, which remembers the last
 * size between calls. An MV cache entry counts only once its completion time is recorded in
 * SharedPreferences, and recycle clears the folder and the records together.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The SDK's media helpers: folders (libraries, MV cache), media probing, output size rules, result
 * codes, and the picture of a watermark view.
 */
public class MediaUtils {
    /** The longest output side the hardware encoder takes. */
    private static final int MAX_HW_SIDE = 1920;
    private static Context context;
    private static File pluginKit;
    private static boolean external;
    private static BaseVirtual.Size lastSize;

    public static void init(Context ctx, String appId, File kit, boolean externalLibraries) {
        // The application context is kept when there is one, so the static field holds no
        // shorter-lived context.
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        pluginKit = kit;
        external = externalLibraries;
    }

    /** Where the engine's libraries are: the plug-in kit's folder when loaded externally. */
    public static String getLibraryDir() {
        if (external && pluginKit != null) {
            // The libraries are taken to sit in the kit file's parent folder.
            return pluginKit.getParent();
        }
        // Null before init.
        return context == null ? null : context.getApplicationInfo().nativeLibraryDir;
    }

    public static String getRecorderLibraryDir() {
        return getLibraryDir();
    }

    public static String getMVCacheDir() {
        // Needs init first; mkdirs does nothing when the folder already exists.
        File dir = new File(context.getCacheDir(), "mv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static SharedPreferences cacheRecords() {
        return context.getSharedPreferences("alvaza_mv_cache", Context.MODE_PRIVATE);
    }

    /** Marks the MV cache entry as complete now. */
    public static void saveCacheRecord(String name) {
        cacheRecords().edit().putLong(name, System.currentTimeMillis()).apply();
    }

    /** A cache entry is valid when it was recorded complete and not changed after that. */
    public static boolean isCacheValid(String name, long lastModified) {
        long recorded = cacheRecords().getLong(name, -1);
        // -1 means never recorded. A change up to 1000 ms after the record still counts: recorded
        // at T, a file modified at T+500 ms is valid and one at T+1500 ms is not.
        return recorded >= 0 && lastModified <= recorded + 1000;
    }

    /** Drops the MV cache and its records. */
    public static void recycle() {
        // Before init there is nothing to drop.
        if (context != null) {
            FileUtils.deleteAll(new File(context.getCacheDir(), "mv"));
            cacheRecords().edit().clear().apply();
        }
    }

    /** Text outlines are built as one path union. */
    public static boolean usePathUnion() {
        return true;
    }

    /**
     * Probes a media file into the config (picture size; for a video also the sound's channels,
     * sample rate and bit rate); returns its duration in s, 0 for a picture, -1 when unreadable.
     */
    public static float getMediaInfo(String path, VideoConfig config, boolean decodeFirstFrame) {
        if (path == null || !new File(path).exists()) {
            return -1;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Decoding bounds reads only the header. A file that yields a positive width is treated as
        // a picture before any video probing.
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth > 0) {
            if (config != null) config.setVideoSize(o.outWidth, o.outHeight);
            return 0;
        }
        float duration = -1;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is in ms, e.g. "12345" gives 12.345 s. When it is missing, -1 is
            // kept but the size and sound are still probed.
            duration = d == null ? -1 : Integer.parseInt(d) / 1000f;
            String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (config != null && w != null && h != null) config.setVideoSize(Integer.parseInt(w), Integer.parseInt(h));
        } catch (RuntimeException e) {
            // A source that cannot be opened, or a number that will not parse, gives -1; the size
            // may then be left unset.
            return -1;
        } finally {
            try {
                r.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (config != null) {
            // Sound probing failures are ignored: the config keeps what it had, and the duration
            // from the metadata is still returned.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat f = extractor.getTrackFormat(i);
                    String mime = f.getString(MediaFormat.KEY_MIME);
                    // Only the first sound track is used; its bit rate is 0 when the track has
                    // none.
                    if (mime != null && mime.startsWith("audio/")) {
                        config.setAudioEncodingParameters(f.getInteger(MediaFormat.KEY_CHANNEL_COUNT), f.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                f.containsKey(MediaFormat.KEY_BIT_RATE) ? f.getInteger(MediaFormat.KEY_BIT_RATE) : 0);
                        break;
                    }
                }
            } catch (IOException | RuntimeException ignored) {
            } finally {
                extractor.release();
            }
        }
        return duration;
    }

    /**
     * Sets the output size for the scenes: the longest media side (at most 1920) on the longer
     * side, the other side from the aspect ratio (the first media's own when none is asked), both
     * even. With fit the asked size is kept when it is set. Returns the aspect ratio used.
     */
    public static float computeOutSize(List<Scene> scenes, float aspectRatio, BaseVirtual.Size size, boolean fit) {
        int longest = 0;
        float ratio = aspectRatio;
        for (Scene scene : scenes) {
            for (MediaObject m : scene.getAllMedia()) {
                longest = Math.max(longest, Math.max(m.getWidth(), m.getHeight()));
                // An asked ratio wins. Otherwise the first media with a height sets it, and
                // zero-height media are skipped.
                if (ratio <= 0 && m.getHeight() > 0) {
                    ratio = m.getWidth() / (float) m.getHeight();
                }
            }
        }
        if (ratio <= 0) {
            // With no usable media, the ratio falls back to 16/9.
            ratio = 16 / 9f;
        }
        if (fit && size.width > 0 && size.height > 0) {
            // Here the asked size is left untouched, but the ratio is still returned.
            return ratio;
        }
        // For example, 1280×720 media with no ratio give side 1280, w 1280 and h 720. A 0.5625
        // ratio with 4000 px media gives side 1920, w 1080 and h 1920, and no media gives 640×360.
        int side = Math.min(MAX_HW_SIDE, longest > 0 ? longest : 640);
        int w = ratio >= 1 ? side : Math.round(side * ratio);
        int h = ratio >= 1 ? Math.round(side / ratio) : side;
        // Clearing the low bit rounds each side down to even, e.g. 1001 becomes 1000.
        size.set(w & ~1, h & ~1);
        return ratio;
    }

    /** Sizes above what the hardware encoder takes are encoded in software. */
    public static boolean requiresSoftwareEncode(BaseVirtual.Size size, boolean fixedAspectRatio) {
        // The long cast keeps the area from overflowing int. 1080×1920 stays on hardware (longest
        // side 1920, area 2073600), while 2160×1080 goes to software.
        return size.max() > MAX_HW_SIDE || (long) size.width * size.height > 1920L * 1088L;
    }

    /** Whether the size equals the one seen last time; the size is remembered. */
    public static boolean isSameSize(BaseVirtual.Size size, boolean canUseHardware) {
        boolean same = lastSize != null && lastSize.width == size.width && lastSize.height == size.height;
        // A copy is stored, so later changes to the caller's size don't affect the next
        // comparison. The first call returns false.
        lastSize = new BaseVirtual.Size(size.width, size.height);
        return same;
    }

    /** A result code the SDK documents (BaseVirtual's RESULT_ and WHAT_ codes). */
    public static boolean isKnownResult(int code) {
        switch (code) {
            case 0: case -2: case -4: case -7: case -8: case -9: case -10: case -11: case -101: case -401:
            case -257: case -260: case -261: case -262: case -263: case -264: case -265: case -266: case -267:
            case -272: case -274: case -275: case -281:
                return true;
            default:
                // Any positive code counts as known; zero and the listed negatives are the only
                // others.
                return code > 0;
        }
    }

    public static boolean isSuccessResult(int code) {
        // Zero and every positive code count as success.
        return code >= 0;
    }

    /** Draws the view (laid out at its measured size) into a PNG at path, the watermark picture. */
    public static void bindWatermarkView(View view, String path) {
        if (view == null || path == null) {
            return;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // A view not yet laid out is measured with no limits and laid out at its natural size.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Each side is at least 1, since a bitmap cannot have a zero side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Write failures are ignored, which leaves no file or a partial one; the bitmap is
        // recycled either way.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Puts the media's filters on visuals built for it (an AE layer of the given aspect ratio, which
     * the stand-in engine's filters don't use).
     */
    public static void applyMediaEffects(MediaObject media, float aspectRatio, List<ImageObject> visuals) {
        List<VisualFilterConfig> filters = media.getFilterList();
        // A null filter list changes nothing.
        if (filters == null) {
            return;
        }
        for (ImageObject visual : visuals) {
            for (int i = 0; i < filters.size(); i++) {
                // Every visual gets all the filters in list order, with the last argument true
                // only for the first filter.
                visual.setFilter(filters.get(i).getId(), filters.get(i).build(), i == 0);
            }
        }
    }
}
