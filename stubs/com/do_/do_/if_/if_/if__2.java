package com.do_.do_.if_.if_;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

/**
 * Stand-in for the animation player's timeline resource (the player is not served; its
 * obfuscated names are the ones the SDK calls): a group of the editor's timeline that fills a
 * layer, drawn by the editor rather than by the player.
 */
public class if__2 extends com.do_.do_.if__2.do_<MGroup> {
    private final AEFragmentInfo.LayerInfo layer;

    private if__2(MGroup group, AEFragmentInfo.LayerInfo layer) {
        super(group);
        this.layer = layer;
    }

    public static if__2 This(MGroup group, AEFragmentInfo.LayerInfo layer) {
        return new if__2(group, layer);
    }

    public AEFragmentInfo.LayerInfo getLayer() {
        return layer;
    }
}
