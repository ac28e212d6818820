/*
 * Base for bridges that forward visual changes to an EnhancePlaybackView. Models can be queued
 * with addPending and then applied in insertion order by flushPending, which holds a lock on the
 * view. Subclasses create and fill groups for scenes.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.PreviewHost;
import com.alvaza.utils.internal.caption.CaptionHost;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackBridge implements PreviewHost,CaptionHost {

    private final EnhancePlaybackView playbackView;
    /**
     * Flushing does not empty this list; it lasts until clearPending or reset, so a second flush
     * applies the same models again.
     */
    private List<M> pending = new ArrayList<>();

    public PlaybackBridge(EnhancePlaybackView videoEditor){
        playbackView = videoEditor;
    }
    public abstract MGroup createGroup(Scene scene, int index, boolean isDarkness);
    public abstract void fillGroup(Scene scene, MGroup group, boolean isDarkness);

    public void addPending(M m){
        pending.add(m);
    }

    public void flushPending(){
        // Locks on the view object itself while each queued model is applied.
        synchronized (playbackView){
            for (M m:pending){
                playbackView.applyModel(m);
            }
        }
    }


    @Override
    public boolean showVisual(VisualM m, boolean noDarkness){
        return playbackView.updateVisual(m,noDarkness);
    }
    @Override
    public boolean showVisuals(VisualM main, VisualM active, boolean withActive, boolean isDarkness){
        return playbackView.updateVisuals(main,active,withActive, isDarkness);
    }

    public void hideVisual(VisualM m){
        playbackView.removeVisual(m);
    }

    public boolean addOverlay(T t, boolean isDarkness){
        return playbackView.addOverlayItem(t,isDarkness);
    }

    /**
     * t is released in finally, whether the add succeeds, fails or throws.
     */
    public boolean addOverlayOnce(T t, boolean isDarkness){
        try{
            return playbackView.addOverlayItemOnce(t,isDarkness);
        }finally {
            t.release();
        }
    }

    public void clearPending(){
        pending.clear();
    }

    public void reset(){
        clearPending();
    }


    @Override
    public void refresh(){
        playbackView.refreshView();
    }
}
