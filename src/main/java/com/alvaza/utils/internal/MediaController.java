/*
 * Keeps two records: the ordered media list that callers add to and remove from, and a map from
 * each media to its built visual. The map is filled when a visual is shown or the whole timeline
 * is built, so a media can be listed without a visual. Building a visual also points the media at
 * it. prepareEffects drops every visual but keeps the media, and release drops both.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.internal.bridge.BaseBridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media a virtual lays over its scenes (pictures in picture, watermarks, the end media): keeps
 * them in order, builds an engine visual for each (its picture or clip, trim, timeline, crop, place
 * and angle) and shows or replaces it in the bound view.
 */
public class MediaController {
    private final BaseBridge bridge;
    private final List<MediaObject> objects = new ArrayList<>();
    /**
     * LinkedHashMap keeps the visuals in the order they were first built.
     */
    private final Map<MediaObject, VisualM> visuals = new LinkedHashMap<>();
    /**
     * The visual most recently shown; it is cleared along with the visuals.
     */
    private VisualM activeVisual;

    public MediaController(BaseBridge bridge) {
        this.bridge = bridge;
    }

    public void addObject(MediaObject media) {
        // Null and duplicates are ignored, so each media appears once.
        if (media != null && !objects.contains(media)) {
            objects.add(media);
        }
    }

    public void removeObject(MediaObject media) {
        objects.remove(media);
        // The media's visual, if built, is released with it.
        VisualM visual = visuals.remove(media);
        if (visual != null) {
            visual.release();
        }
    }

    public boolean hasVisuals() {
        // Counts media, not built visuals.
        return !objects.isEmpty();
    }

    public List<MediaObject> getVisuals() {
        // The live list, not a copy, so changing it changes this controller's media.
        return objects;
    }

    /** The first media (the end media has one). */
    public MediaObject getMedia() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    public VisualM getVisual(MediaObject media) {
        return visuals.get(media);
    }

    public VisualM getActiveVisual() {
        return activeVisual;
    }

    /** Adds the media and shows its new visual in front of insertAt. */
    public void addVisual(MediaObject media, VisualM insertAt, boolean darkness, int type, boolean pause) {
        addObject(media);
        show(media, insertAt);
    }

    /** Rebuilds the media's visual in place of the old one. */
    public void replaceVisual(MediaObject media, VisualM old, boolean darkness, int type, boolean pause) {
        if (old != null) {
            old.release();
        }
        // The old visual is released first and then named as the place to show the new one.
        show(media, old);
    }

    private void show(MediaObject media, VisualM insertAt) {
        VisualM visual = createVisual(media);
        // Showing a media again replaces its map entry with the new visual.
        visuals.put(media, visual);
        activeVisual = visual;
        // Without a bound playback bridge, the visual is still built and recorded but not shown.
        if (bridge != null && bridge.getPlaybackBridge() != null) {
            bridge.getPlaybackBridge().showVisuals(visual, insertAt, false, false);
        }
    }

    /** Builds a visual for every media, for a build of the whole timeline. */
    public List<VisualM> buildVisuals(Context context, BaseVirtual.Size size, boolean export) {
        List<VisualM> list = new ArrayList<>();
        for (MediaObject media : objects) {
            VisualM visual = createVisual(media);
            visuals.put(media, visual);
            list.add(visual);
        }
        return list;
    }

    /** Drops the built visuals before effects are rebuilt; the media stay. */
    public void prepareEffects() {
        for (VisualM visual : visuals.values()) {
            visual.release();
        }
        visuals.clear();
        activeVisual = null;
    }

    public void release() {
        prepareEffects();
        objects.clear();
    }

    public static ImageObject createVisual(MediaObject media) {
        // Seconds become ms by rounding, e.g. 2.5 s gives 2500; the trim and timeline use the same
        // rule.
        int duration = Math.round(media.getIntrinsicDuration() * 1000);
        ImageObject visual = media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                ? new VideoObject(media.getMediaPath(), duration, media.getWidthInternal(), media.getHeightInternal(), media.isHasAudio())
                : new ImageObject(media.getMediaPath(), duration, media.getWidthInternal(), media.getHeightInternal());
        visual.setTrimRange(Math.round(media.getTrimStart() * 1000), Math.round(media.getTrimEnd() * 1000));
        visual.setTimelineRange(Math.round(media.getTimelineFrom() * 1000), Math.round(media.getTimelineTo() * 1000));
        Rect clip = media.getClipRect();
        // An empty clip rect means no crop and is passed as null.
        visual.setClipRects(clip.isEmpty() ? null : clip, null);
        // With no show rect of its own, the media gives the visual none here.
        if (!media.getShowRectF().isEmpty()) {
            visual.setShowRect(media.getShowRectF());
        }
        visual.setShowAngle(media.getAngleInternal());
        // The media is pointed at the newest visual built for it.
        media.setInternalObj(visual);
        return visual;
    }
}
