/*
 * Hands only the wrapped SEO, not the CaptionSeo itself, to the group's addChild.
 */
package com.alvaza.utils.internal.caption;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.caption.CaptionSeo;

/** Puts a caption template's overlay into a scene's group, on top of the scene's visuals. */
public class SeoBinder {
    public void bind(MGroup group, CaptionSeo seo) {
        group.addChild(seo.getSeo());
    }
}
