/*
 * Wraps a scene's group, fixed at construction, so the caption handler can add template overlays
 * to it and remove them.
 */
package com.alvaza.utils.internal.caption;

import com.alvaza.internal.editor.modal.MGroup;

/** A caption template bound to one scene: its pieces go into the scene's group. */
public class SceneTarget implements CaptionTarget {
    private final MGroup group;

    public SceneTarget(MGroup group) {
        this.group = group;
    }

    public MGroup getGroup() {
        return group;
    }
}
