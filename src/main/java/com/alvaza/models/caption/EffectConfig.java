/*
 * Adds nothing to the label's text shadow; the constructor passes the colour straight through.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/** A caption's text effect (fill, outlines, shadow layers): the label's text shadow style. */
public class EffectConfig extends LabelObject.TextShadow {
    public EffectConfig(int color) {
        super(color);
    }
}
