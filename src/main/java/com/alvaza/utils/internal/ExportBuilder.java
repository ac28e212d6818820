/*
 * Returns the single video to copy as the export, or null when the export must be composed. It
 * rejects in stages: first anything laid over the timeline, then any scene or media count other
 * than one, and last the media's own edits, type and size.
 */
package com.alvaza.utils.internal;

import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;

import java.util.List;

/**
 * Decides whether an export can copy its one source file instead of composing: one scene holding
 * one whole video at speed 1, uncropped, unturned and unfiltered, in the output's aspect and width,
 * with nothing else (MV, music, watermark, trailer, captions, effects, fragments, drawings) on it.
 */
public class ExportBuilder {

    /** The media to copy, or null when the export must be composed. */
    public static MediaObject build(float aspectRatio, int width, int mvId, boolean multiFilter, List<Music> musics,
                                    WatermarkBuilder watermarkBuilder, Trailer trailer, List<Scene> scenes, float duration,
                                    List<?> subtitles, List<?> maskSubtitles, List<?> captions, List<?> dewatermarks,
                                    List<?> mvEffects, List<?> animations, List<?> outEffects, List<?> aeFragments,
                                    List<?> customDraws, List<?> inEffects) {
        // A null list counts as empty, so callers may pass null for layers they lack. The scenes
        // list itself must not be null.
        if (mvId != 0 || multiFilter || watermarkBuilder != null || trailer != null || scenes.size() != 1
                || !empty(musics) || !empty(subtitles) || !empty(maskSubtitles) || !empty(captions) || !empty(dewatermarks)
                || !empty(mvEffects) || !empty(animations) || !empty(outEffects) || !empty(aeFragments)
                || !empty(customDraws) || !empty(inEffects)) {
            return null;
        }
        List<MediaObject> media = scenes.get(0).getAllMedia();
        if (media.size() != 1) {
            return null;
        }
        MediaObject m = media.get(0);
        // A trim end of 0 means untrimmed. An end at or past the clip's own length also counts as
        // whole, e.g. a 10 s clip trimmed 0–12 s.
        boolean whole = m.getTrimStart() == 0 && (m.getTrimEnd() == 0 || m.getTrimEnd() >= m.getIntrinsicDuration());
        boolean plain = m.getSpeed() == 1f && m.getSpeedCurvePoints().isEmpty() && m.getClipRect().isEmpty()
                && m.getAngle() == 0 && m.getFilterList().isEmpty() && m.getMaskObject() == null && m.getAlpha() == 1f;
        // The aspect must match within 0.01: a 1920×1080 clip (1.778) passes for 16/9, a 1080×1920
        // clip (0.5625) fails. A zero height fails before the division, and an aspect or width of
        // 0 or less means not asked.
        boolean sameSize = m.getHeight() > 0 && (aspectRatio <= 0 || Math.abs(m.getWidth() / (float) m.getHeight() - aspectRatio) < 0.01f)
                && (width <= 0 || width == m.getWidth());
        // Pictures never qualify, even when plain.
        return m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && whole && plain && sameSize ? m : null;
    }

    private static boolean empty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
