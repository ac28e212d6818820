/*
 * Builds SEO overlays for plain, picture and template captions and puts them in lists the caller
 * owns, optionally before a given visual. When a playback bridge is given, it also shows them
 * through it. The single-argument adds record captions in the shared TrackState instead. Templates
 * are bound either into a scene's group or onto a bridge, and any overlay they already had is
 * removed first.
 */
package com.alvaza.utils.internal.caption;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.TrackState;
import com.alvaza.utils.internal.bridge.PlaybackBridge;

import java.util.List;

/**
 * Turns captions into overlays: a caption or picture caption becomes an SEO over its timeline
 * (and, for a picture, its place and picture); a template becomes a CaptionSeo shown by its target.
 * Captions added without a view are kept in the track state.
 */
public class CaptionHandler {
    private final TrackState trackState;
    /**
     * Starts at 0 by 0. Picture and template overlays take whatever size is current when they are
     * built, so setSize must come first.
     */
    private BaseVirtual.Size size = new BaseVirtual.Size(0, 0);

    public CaptionHandler(TrackState trackState) {
        this.trackState = trackState;
    }

    public void setSize(BaseVirtual.Size size) {
        this.size = size;
    }

    public void addCaption(CaptionObject caption) {
        trackState.getCaptions().add(caption);
    }

    public void addLiteCaption(CaptionLiteObject lite, boolean first) {
        // When first is true, the caption goes to the front, ahead of those already held.
        if (first) {
            trackState.getLiteCaptions().add(0, lite);
        } else {
            trackState.getLiteCaptions().add(lite);
        }
    }

    public void addCaption(PlaybackBridge host, CaptionObject caption, List<SEO> list) {
        addCaption(host, caption, list, null);
    }

    public void addCaption(PlaybackBridge host, CaptionObject caption, List<SEO> list, VisualM insertAt) {
        SEO seo = new SEO();
        // Seconds become rounded ms, e.g. 3.2 to 5 s gives 3200..5000.
        seo.setTimeRange(Math.round(caption.getTimelineStart() * 1000), Math.round(caption.getTimelineEnd() * 1000));
        caption.bindInternalObject(seo);
        show(host, seo, list, insertAt);
    }

    public void addLiteCaption(PlaybackBridge host, CaptionLiteObject lite, List<SEO> list) {
        addLiteCaption(host, lite, list, null);
    }

    public void addLiteCaption(PlaybackBridge host, CaptionLiteObject lite, List<SEO> list, VisualM insertAt) {
        SEO seo = new SEO();
        seo.setTimeRange(Math.round(lite.getTimelineStart() * 1000), Math.round(lite.getTimelineEnd() * 1000));
        seo.setSourcePath(lite.getPath());
        seo.setDisplayRects(null, lite.getShowRectF());
        seo.setSize(size.width, size.height);
        lite.bindInternalObject(seo);
        show(host, seo, list, insertAt);
    }

    /** Inserts before insertAt when it is in the list, else appends; then the host shows it. */
    private void show(PlaybackBridge host, SEO seo, List<SEO> list, VisualM insertAt) {
        // indexOf compares with equals; an insertAt that is null or not in the list makes the
        // overlay append.
        int at = insertAt == null ? -1 : list.indexOf(insertAt);
        if (at < 0) {
            list.add(seo);
        } else {
            list.add(at, seo);
        }
        // Without a host, the overlay is only listed.
        if (host != null) {
            host.showVisual(seo, false);
        }
    }

    public void addExtCaption(CaptionTarget target, CaptionExtObject caption, List<CaptionSeo> list) {
        addExtCaption(target, caption, list, null, false);
    }

    public void addExtCaption(CaptionTarget target, CaptionExtObject caption, List<CaptionSeo> list, VisualM insertAt,
                              boolean keepAudio) {
        // The caption's earlier overlay (kept bound when only its audio is rebuilt) gives way to
        // the new one, so the caption is shown once.
        removeExtCaption(target, caption, list);
        // Template overlays are always built counted here.
        CaptionSeo seo = CaptionSeoFactory.createCaptionSeo(caption, size, true);
        seo.setInsertAt(insertAt);
        list.add(seo);
        // A scene target gets the overlay in its group, and a bridge shows it; any other target
        // only gets the list entry.
        if (target instanceof SceneTarget) {
            new SeoBinder().bind(((SceneTarget) target).getGroup(), seo);
        } else if (target instanceof PlaybackBridge) {
            ((PlaybackBridge) target).showVisual(seo.getSeo(), false);
        }
    }

    /** Takes the template's overlay out of the list and off its target. */
    public void removeExtCaption(CaptionTarget target, CaptionExtObject caption, List<CaptionSeo> list) {
        // Scans from the end and stops at the first match, so at most one overlay is removed per
        // call. The caption is matched by reference.
        for (int i = list.size() - 1; i >= 0; i--) {
            SEO seo = list.get(i).getSeo();
            if (list.get(i).getCaption() == caption) {
                if (target instanceof SceneTarget) {
                    ((SceneTarget) target).getGroup().remove(seo);
                } else if (target instanceof PlaybackBridge) {
                    ((PlaybackBridge) target).hideVisual(seo);
                }
                // The entry is recycled only after its SEO has been taken off the target.
                list.remove(i).recycle();
                return;
            }
        }
    }
}
