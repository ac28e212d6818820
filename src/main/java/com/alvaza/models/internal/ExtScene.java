package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;

/** The engine-side state of a scene: its group, the picture bound to it and its place in the frame. */
public class ExtScene {
    private MGroup group;
    private ImageObject bindImageObject;
    private RectF sceneRect = new RectF(0, 0, 1, 1);

    /** The scene's group, made on first use. */
    public MGroup getMGroup() {
        if (group == null) {
            group = new MGroup();
        }
        return group;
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
