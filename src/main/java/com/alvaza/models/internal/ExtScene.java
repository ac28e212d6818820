/*
 * Keeps a scene's engine group, its bound picture and its place in the frame. The group is made
 * the first time it is read. createBGColorImageObject builds a separate picture for the scene's
 * background colour from the times and rect passed to it.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;

import java.util.List;

/** The engine-side state of a scene: its group, the picture bound to it and its place in the frame. */
public class ExtScene {
    private MGroup group;
    private ImageObject bindImageObject;
    /**
     * Given in fractions of the frame and covering the full frame by default. getSceneRect hands
     * out this same instance, so edits to the returned rect change the scene's rect.
     */
    private RectF sceneRect = new RectF(0, 0, 1, 1);

    /** The scene's group, made on first use. */
    public MGroup getMGroup() {
        // Made once and then kept; after setMGroup(null), the next call builds a fresh group.
        if (group == null) {
            group = new MGroup();
        }
        return group;
    }

    public void setMGroup(MGroup group) {
        this.group = group;
    }

    /**
     * A picture of the scene's background colour under its media, over its time (ms) and in its
     * place; null when the scene has no background colour.
     */
    public ImageObject createBGColorImageObject(Scene scene, boolean export, boolean preview, int start, int duration,
                                                RectF sceneRect, PermutationMode mode, List<VideoObject> videoObjects,
                                                MusicReverbConfig musicConfig) {
        if (scene.getBackground() == 0) {
            return null;
        }
        ImageObject background = new ImageObject(null, duration, 0, 0);
        background.setColor(scene.getBackground());
        // The range ends at start plus duration, so start 2000 and duration 3000 give 2000 to 5000
        // ms.
        background.setTimelineRange(start, start + duration);
        // Uses the rect passed in, not this object's sceneRect field.
        background.setShowRect(sceneRect);
        return background;
    }

    public ImageObject getBindImageObject() {
        return bindImageObject;
    }

    public void setBindImageObject(ImageObject imageObject) {
        bindImageObject = imageObject;
    }

    public RectF getSceneRect() {
        return sceneRect;
    }
}
