/*
 * Walks the bridge's scenes in order, giving each an MGroup over its own time slot and filling it
 * with visuals from ImageObjectFactory. build moves a running start time on by each scene's length
 * and adds a background colour under each group. collectVisuals places each media and binds its
 * filters and effects. For video clips it also sets the audio settings and records the clip in the
 * bridge's shared list, which build clears first.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.bridge.BaseBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the scene track of a virtual: one group a scene, the scenes one after another, each
 * holding its media's visuals (one after another, or all from the scene's start in
 * COMBINATION_MODE) placed in the output frame, with their filters, their own effects and, for
 * clips, the voice filter; the clips are kept in the bridge for the mix and filter settings.
 * A positive export duration (ms) cuts the track there.
 */
public class VisualBuilder {
    private final BaseVirtual.Size size;
    private final int exportDuration;
    private final List<EffectResource> effects;
    private final BaseBridge bridge;

    /** The frame's aspect, the encoder choice, the sounds and the fragments don't change the scene track. */
    public VisualBuilder(Context context, BaseVirtual.Size size, float aspectRatio, boolean hwEncoder, int exportDuration,
                         List<AudioObject> originalAudios, AEFragmentTimelineBuilder aeTimelineBuilder,
                         List<EffectResource> effects, BaseBridge bridge) {
        this.size = size;
        this.exportDuration = exportDuration;
        this.effects = effects;
        this.bridge = bridge;
    }

    /**
     * The scenes' groups, each over its background colour, if any; a scene starting at or after
     * the export duration is left out.
     */
    public List<VisualM> build(boolean preview, boolean useAllTemplate) {
        List<VisualM> list = new ArrayList<>();
        // Cleared so a rebuild doesn't keep the previous build's clips; collectVisuals fills it
        // again.
        bridge.getVideoObjects().clear();
        int start = 0;
        List<Scene> scenes = bridge.getScenes();
        // With exportDuration 10000 and scenes of 4000 ms each, the starts 0, 4000 and 8000 are
        // built, and the fourth scene, at 12000, is skipped.
        for (int i = 0; i < scenes.size() && (exportDuration <= 0 || start < exportDuration); i++) {
            Scene scene = scenes.get(i);
            collectVisuals(scene, start, preview, useAllTemplate, i, list);
            // collectVisuals always adds the scene's group last, so the list's last item is that
            // group.
            MGroup group = (MGroup) list.get(list.size() - 1);
            ImageObject background = scene.getExtScene().createBGColorImageObject(scene, !preview, preview, start,
                    group.getTimelineEnd() - start, scene.getExtScene().getSceneRect(), scene.getPermutationMode(),
                    bridge.getVideoObjects(), bridge.getMusicConfig());
            if (background != null) {
                // Inserted at the front after collectVisuals put any background media there, so
                // the order is colour, then background media, then the scene's media.
                group.insertBefore(background, group.getItem(0));
            }
            // The next start uses the full scene length, not the group's end, which may have been
            // cut.
            start += MiscUtils.s2ms(scenes.get(i).getDuration());
        }
        return list;
    }

    /**
     * Adds the scene's group, from start (ms), to out; the group becomes the scene's. The scene's
     * background media (a sky, say) lies under its media over the whole group, covering the frame.
     */
    public void collectVisuals(Scene scene, int start, boolean preview, boolean useAllTemplate, int index, List<VisualM> out) {
        MGroup group = new MGroup();
        // The tag carries the scene's position, e.g. scene:2 for the third scene.
        group.setTag("scene:" + index);
        int end = start + MiscUtils.s2ms(scene.getDuration());
        // The end is cut at the export duration: a scene from 8000 to 12000 ms with exportDuration
        // 10000 ends at 10000.
        group.setTimelineRange(start, exportDuration > 0 ? Math.min(end, exportDuration) : end);
        Rect frame = new Rect(0, 0, size.width, size.height);
        boolean together = scene.getPermutationMode() == PermutationMode.COMBINATION_MODE;
        int at = start;
        for (MediaObject media : scene.getAllMedia()) {
            // In COMBINATION_MODE each media starts at the scene's start; otherwise it starts at
            // the end of the one before.
            ImageObject visual = ImageObjectFactory.create(!preview, media, frame, new Rect(frame), together ? start : at, false);
            List<VisualFilterConfig> filters = media.getFilterList();
            for (int i = 0; i < filters.size(); i++) {
                // Filters are applied in list order, and only the first passes true as the last
                // argument.
                visual.setFilter(filters.get(i).getId(), filters.get(i).build(), i == 0);
            }
            List<EffectResource> own = new ArrayList<>();
            for (EffectResource effect : effects) {
                // An effect matches only when it refers to this very media object; equal copies
                // don't match.
                if (effect.getPipMediaObject() == media) {
                    own.add(effect);
                }
            }
            visual.bindEffects(own);
            if (visual instanceof VideoObject) {
                VideoObject clip = (VideoObject) visual;
                clip.setAudioMute(media.isAudioMute());
                clip.setMixFactor(media.getMixFactor());
                clip.setSpeed(media.getSpeed(), media.getSpeedHoldPitch());
                clip.setSpeedCurvePoints(media.getSpeedCurvePoints());
                MusicReverbConfig voice = bridge.getMusicConfig();
                // The virtual-wide voice filter goes on every clip unless it is unset or normal.
                if (voice.getFilterType() != null && voice.getFilterType() != MusicFilterType.MUSIC_FILTER_NORMAL) {
                    clip.setFilter(voice.getFilterType().ordinal(), ParamConverter.toFilterParams(voice));
                }
                bridge.getVideoObjects().add(clip);
            }
            visual.setGroup(group);
            group.addChild(visual);
            // The next media in sequence starts where this one's timeline ends.
            at = visual.getTimelineEnd();
        }
        MediaObject background = scene.getBackgroundMedia();
        if (background != null) {
            ImageObject visual = ImageObjectFactory.create(!preview, background, frame, new Rect(frame), start, true);
            // The background media is set to the group's whole range, whatever its own length.
            visual.setTimelineRange(start, group.getTimelineEnd());
            visual.setGroup(group);
            group.insertBefore(visual, group.getItem(0));
        }
        scene.getExtScene().setMGroup(group);
        out.add(group);
    }
}
