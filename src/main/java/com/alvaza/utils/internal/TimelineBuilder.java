/*
 * Sends a timeline's items either straight to an export editor or, when built for a view, into a
 * playback bridge's pending queue. Calls run in order: layout records and adds the main track;
 * configure adds the layers over it, using the main track's end as their length; setAudios adds
 * the sounds and, for a bridge, flushes the queue. Every item goes through put, which picks the
 * destination.
 */
package com.alvaza.utils.internal;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.mv.MVInfo;
import com.alvaza.models.mv.MVModel;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.bridge.PlaybackBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a virtual's visuals, effects and audio out on one timeline, for the export editor or for a
 * view's playback bridge. A view's timeline is compact: caption pieces are not counted.
 */
public class TimelineBuilder {
    private final EnhanceVideoEditor editor;
    private final PlaybackBridge bridge;
    /**
     * Holds only the main track's visuals, kept to measure the total duration; layers added later
     * are not counted.
     */
    private final List<VisualM> tracks = new ArrayList<>();

    public TimelineBuilder(EnhanceVideoEditor editor) {
        this.editor = editor;
        this.bridge = null;
    }

    public TimelineBuilder(PlaybackBridge bridge) {
        this.editor = null;
        this.bridge = bridge;
    }

    public boolean isCompact() {
        return bridge != null;
    }

    /**
     * The main track (scenes, background media, drawings' groups, fragments' visuals), then, above
     * it, the in-point effects, the pictures in picture, the out-point effects and the custom drawer.
     */
    public void layout(List<VisualM> visuals, List<AnimationEffects> inEffects, List<VisualM> pips,
                       List<AnimationEffects> outEffects, CustomDrawM customDrawer) {
        // Recording before adding lets getTotalDuration see the main track; the effects and
        // pictures added next don't change it.
        tracks.addAll(visuals);
        put(visuals);
        put(inEffects);
        put(pips);
        put(outEffects);
        if (customDrawer != null) {
            put(customDrawer);
        }
    }

    /**
     * Everything laid over the track: the template's music (into audioModels, unless removed) and
     * its effect layers (into clipTracks, over their range or the whole track, with the filters),
     * watermark removals, blends (mosaics, masked captions), the caption pieces (above the blends
     * when the titles are outer), the overlay items and the dynamic watermarks. The playback has
     * one layout, so layoutMode changes nothing.
     */
    public void configure(boolean titlesOuter, int mvId, boolean removeMvMusic, List<M> audioModels, List<VisualM> clipTracks,
                          List<BlendEffectObject> mvEffects, List<VisualFilterConfig> filterConfigs,
                          List<AnimationEffects> dewatermarkEffects, List<BlendVisualM> blendVisuals,
                          List<BlendVisualM> maskBlends, List<SEO> visualSources, List<T> overlays,
                          List<VisualM> watermarks, int layoutMode) {
        // Both out-lists are cleared first, so a second configure replaces the template's music
        // and layers instead of doubling them.
        audioModels.clear();
        clipTracks.clear();
        // Taken from the main track, so configure must follow layout; before layout the duration
        // is 0.
        int duration = getTotalDuration();
        MVModel mv = mvId != 0 ? CoreHelper.getCurrentMV(mvId) : null;
        // The template's music is used only for an MVInfo model with audio files. Each file is
        // trimmed and placed over 0..duration.
        if (mv instanceof MVInfo && !removeMvMusic && ((MVInfo) mv).getAudioFiles() != null) {
            for (String file : ((MVInfo) mv).getAudioFiles()) {
                AudioObject audio = new AudioObject(file);
                audio.setTrimRange(0, duration);
                audio.setTimelineRange(0, duration);
                audioModels.add(audio);
            }
        }
        for (BlendEffectObject effect : mvEffects) {
            ImageObject layer = new ImageObject(effect.getMediaPath(), duration, 0, 0);
            // A layer whose end is after its start is placed on that range; otherwise it covers
            // 0..duration, e.g. 0..12000 for a 12000 ms main track.
            boolean ranged = effect.getTrimEnd() > effect.getTrimStart();
            layer.setTimelineRange(ranged ? MiscUtils.s2ms(effect.getTrimStart()) : 0,
                    ranged ? MiscUtils.s2ms(effect.getTrimEnd()) : duration);
            clipTracks.add(layer);
        }
        // Filters go on the layers before the layers are added, and a bridge refreshes here.
        setTracks(clipTracks, audioModels, filterConfigs);
        put(clipTracks);
        put(dewatermarkEffects);
        // With outer titles the caption pieces come after the blends, so they are added above
        // them; otherwise they come first and sit below.
        if (titlesOuter) {
            put(blendVisuals);
            put(maskBlends);
            put(visualSources);
        } else {
            put(visualSources);
            put(blendVisuals);
            put(maskBlends);
        }
        // Overlay items go only to a bridge; the export editor gets none of them.
        if (bridge != null) {
            for (T item : overlays) {
                bridge.addOverlay(item, false);
            }
        }
        put(watermarks);
        // Music is added last, after all the visuals.
        put(audioModels);
    }

    /** The scenes' own sounds (video clips' extracted audio, fragments, drawings) and the music. */
    public void setAudios(List<AudioObject> originals, List<AudioObject> musics) {
        put(originals);
        put(musics);
        if (bridge != null) {
            // Flushing and then clearing sends every queued item to the bridge once and leaves the
            // queue empty for the next build.
            bridge.flushPending();
            bridge.clearPending();
        }
    }

    /** Puts the filters on the template's layers again (after a filter change) and refreshes the view. */
    public void setTracks(List<VisualM> clipTracks, List<M> audioModels, List<VisualFilterConfig> filterConfigs) {
        for (VisualM layer : clipTracks) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                // Configs are applied in list order, and only the first passes true as the last
                // argument.
                layer.setFilter(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }
        }
        if (bridge != null) {
            bridge.refresh();
        }
    }

    /** The end (ms) of the main track. */
    public int getTotalDuration() {
        int end = 0;
        for (VisualM v : tracks) {
            // The latest timing end wins, e.g. visuals ending at 4000 and 9000 ms give 9000; an
            // empty track gives 0.
            end = Math.max(end, v.getTimingEnd());
        }
        return end;
    }

    private void put(List<? extends M> list) {
        for (M m : list) {
            put(m);
        }
    }

    /**
     * With a bridge everything is queued. In editor mode, audio and visuals go to their own add
     * calls and any other M type is ignored.
     */
    private void put(M m) {
        if (bridge != null) {
            bridge.addPending(m);
        } else if (m instanceof AudioObject) {
            editor.addAudioObject((AudioObject) m);
        } else if (m instanceof VisualM) {
            editor.addVisual((VisualM) m);
        }
    }
}
