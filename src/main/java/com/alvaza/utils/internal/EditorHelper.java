/*
 * Static builders that turn public models into engine models, converting seconds to milliseconds
 * and pixels to fractions of the frame. The watermark and trailer are added straight into an
 * editor, while effects, caption pieces and mask blends are returned as lists for the caller to
 * add. Caption building merges the given captions with those held in TrackState, skipping
 * duplicates by equals, and mask building links each blend back to its caption.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.PreviewSurface;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.caption.CaptionHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine's effect, watermark, trailer, caption and mask models, the timeline length,
 * sets the voice filter of a file's sounds, and runs a one-shot job (a frame of a file to a
 * picture file).
 */
public class EditorHelper {
    /** A blend that shows what is under it through the caption's picture. */
    private static final int MASK_BLEND = 0x1;

    /** The scenes played one after another (s). */
    public static float getDuration(List<Scene> scenes) {
        // Returns 0 for an empty list; e.g. scenes of 3 s and 4.5 s give 7.5.
        float total = 0;
        for (Scene scene : scenes) {
            total += scene.getDuration();
        }
        return total;
    }

    /**
     * The watermark picture over its time range (to the end when its end is 0 or less), placed by its
     * show rect or, by gravity, at its own size with its x/y offsets (px of the output).
     */
    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, BaseVirtual.Size size, List<Scene> scenes) {
        // Nothing is added without a watermark, an editor and a positive output size.
        if (watermark == null || editor == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        // The end in ms: a positive end time is used, otherwise the total scene length, e.g.
        // scenes totalling 10 s give 10000.
        int end = Math.round((watermark.getEndTime() > 0 ? watermark.getEndTime() : getDuration(scenes)) * 1000);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode reads the picture size without loading pixels. A failed read gives
        // no positive size, and the size is clamped to 0 below.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(watermark.getPath(), o);
        ImageObject picture = new ImageObject(watermark.getPath(), end, Math.max(0, o.outWidth), Math.max(0, o.outHeight));
        // The image's own duration is end, while its timeline range runs from the start time to
        // end.
        picture.setTimelineRange(Math.round(watermark.getStartTime() * 1000), end);
        RectF show = watermark.getShowRect();
        if (show == null) {
            // Converts picture size and offsets to fractions of the output: a 200x100 picture on
            // 1000x2000 gives w 0.2 and h 0.05.
            float w = o.outWidth / (float) size.width, h = o.outHeight / (float) size.height;
            float x = watermark.getXAdj() / (float) size.width, y = watermark.getYAdj() / (float) size.height;
            int g = watermark.getGravity();
            // Right gravity measures the x offset from the right edge: with x 20 px (0.02), left
            // is 1 - 0.2 - 0.02 = 0.78. Centre gravity ignores x, and any other gravity measures x
            // from the left.
            float left = (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? 1 - w - x
                    : (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (1 - w) / 2 : x;
            // The vertical axis works the same way: bottom measures y from the bottom, centre
            // ignores y, and any other gravity measures y from the top.
            float top = (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? 1 - h - y
                    : (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (1 - h) / 2 : y;
            show = new RectF(left, top, left + w, top + h);
        }
        // A show rect that was given is used as it is, ignoring gravity and offsets.
        picture.setShowRect(show);
        editor.addVisual(picture);
    }

    /** The trailer picture over the last seconds of the export editor's timeline. */
    public static void applyTrailer(PreviewSurface surface, Trailer trailer) {
        // Only an EnhanceVideoEditor gives the timeline length needed, so any other surface gets
        // no trailer.
        if (trailer == null || !(surface instanceof EnhanceVideoEditor)) {
            return;
        }
        EnhanceVideoEditor editor = (EnhanceVideoEditor) surface;
        // Both values are in ms. The editor's length is read at this call, so anything added later
        // is not counted.
        int end = editor.getDuration(), length = Math.round(trailer.getDuration() * 1000);
        ImageObject picture = new ImageObject(trailer.getPath(), length, 0, 0);
        // Covers the last length ms: an editor of 20000 with a 3 s trailer gives 17000 to 20000. A
        // trailer longer than the timeline starts at 0.
        picture.setTimelineRange(Math.max(0, end - length), end);
        editor.addVisual(picture);
    }

    /** One effect model per resource, over the resource's time range, with its filter's settings. */
    public static List<AnimationEffects> toEffects(List<EffectResource> resources) {
        List<AnimationEffects> list = new ArrayList<>();
        for (EffectResource r : resources) {
            // A resource without a filter config gets default params.
            VisualM.EffectParams params = r.getFilterConfig() != null ? r.getFilterConfig().build() : new VisualM.EffectParams();
            // Times are rounded from seconds to ms, e.g. 1.25 to 2.5 gives 1250 to 2500.
            list.add(new AnimationEffects(r.getFilterId(), params, Math.round(r.getStartTime() * 1000), Math.round(r.getEndTime() * 1000)));
        }
        return list;
    }

    /**
     * The caption pieces of a build: one overlay a picture caption (its picture, place and time)
     * and a caption (its time), those given first, then those kept while no view was bound.
     */
    public static List<SEO> buildVisualSources(List<CaptionLiteObject> subtitles, BaseVirtual.Size size, TrackState trackState,
                                               List<CaptionObject> captions) {
        // One handler, sized to the output, builds every piece of this call.
        CaptionHandler handler = new CaptionHandler(trackState);
        handler.setSize(size);
        List<SEO> list = new ArrayList<>();
        // Works on a copy, so the caller's list is unchanged. Lite captions held by the track
        // state are appended unless already present by equals, so each is built once.
        List<CaptionLiteObject> lites = new ArrayList<>(subtitles);
        for (CaptionLiteObject lite : trackState.getLiteCaptions()) {
            if (!lites.contains(lite)) {
                lites.add(lite);
            }
        }
        for (CaptionLiteObject lite : lites) {
            // null is passed in place of a view. Pieces are appended to list in order.
            handler.addLiteCaption(null, lite, list);
        }
        // Full captions are merged in the same way and come after all lite captions in the list.
        List<CaptionObject> all = new ArrayList<>(captions);
        for (CaptionObject caption : trackState.getCaptions()) {
            if (!all.contains(caption)) {
                all.add(caption);
            }
        }
        for (CaptionObject caption : all) {
            handler.addCaption(null, caption, list);
        }
        return list;
    }

    /** Each masking caption's picture as a mask blend over its time on the timeline. */
    public static List<BlendVisualM> buildMaskBlends(List<CaptionLiteObject> maskSubtitles, BaseVirtual.Size size) {
        List<BlendVisualM> list = new ArrayList<>();
        for (CaptionLiteObject lite : maskSubtitles) {
            SEO source = MosaicBuilder.buildSource(lite, size);
            int from = MiscUtils.s2ms(lite.getTimelineStart()), to = MiscUtils.s2ms(lite.getTimelineEnd());
            // The source runs from 0 to the caption's length, and the blend places it on the
            // timeline: a caption from 2.0 to 5.5 s gives source 0..3500 and blend 2000..5500.
            source.setTimeRange(0, to - from);
            BlendVisualM blend = new BlendVisualM(MASK_BLEND, new MGroup(source));
            blend.setTimeRange(from, to);
            // The caption keeps a link to its blend.
            lite.bindInternalObject(blend);
            list.add(blend);
        }
        return list;
    }

    /** The overlay items between the scenes' visuals: the scenes carry no titles or transitions here, so none. */
    public static List<T> buildTextOverlays(List<Scene> scenes, List<VisualM> visuals) {
        // Always a new empty list, never null.
        return new ArrayList<>();
    }

    /** The voice filter on the clips and the scenes' own sounds of the file at path (null type: normal). */
    public static void setMusicFilter(List<VideoObject> videos, List<AudioObject> audios, String path, MusicFilterType type,
                                      float roots, MusicFilterType.MusicReverbOption[] primaryOptions,
                                      MusicFilterType.MusicReverbOption[] secondOptions, float apulsatorDb) {
        // The filter is passed as the enum's ordinal, so the value depends on the declaration
        // order of MusicFilterType.
        int filter = (type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type).ordinal();
        // roots is clamped to 0..1 first, e.g. 1.4 becomes 1.
        AudioObject.FilterParam param = ParamConverter.toFilterParams(Math.max(0, Math.min(1, roots)), primaryOptions, secondOptions, apulsatorDb);
        for (VideoObject video : videos) {
            // Matched by the exact path string. Other files keep their filter, and a null path
            // never matches.
            if (video.getPath() != null && video.getPath().equals(path)) {
                video.setFilter(filter, param);
            }
        }
        for (AudioObject audio : audios) {
            if (audio.getPath() != null && audio.getPath().equals(path)) {
                audio.setFilter(filter, param);
            }
        }
    }

    /** Writes the file's frame at time (s), fitted within maxWidth x maxHeight, to outFile as JPEG. */
    public static boolean snapshotFrame(String inFile, String outFile, float time, int maxWidth, int maxHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFile, o);
        // The target size comes from the file's picture bounds. When those bounds can't be read,
        // e.g. for a video, the max size is used instead.
        int w = o.outWidth > 0 ? o.outWidth : maxWidth, h = o.outHeight > 0 ? o.outHeight : maxHeight;
        // Fits within the bounds without upscaling: a 1920x1080 source with a 640x640 bound gives
        // a scale of 1/3, so a 640x360 bitmap.
        float scale = Math.min(1f, Math.min(maxWidth / (float) Math.max(1, w), maxHeight / (float) Math.max(1, h)));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), Bitmap.Config.ARGB_8888);
        try {
            // The engine fills the bitmap with the frame at the time in ms. On false nothing is
            // written.
            if (!EnhanceVideoEditor.snapshot(inFile, bitmap, (int) (time * 1000), false)) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                // JPEG at quality 90; a failed compress also returns false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return false;
            }
        } finally {
            // The bitmap is recycled on every exit, including after a successful write.
            bitmap.recycle();
        }
    }
}
