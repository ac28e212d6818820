/*
 * Adds nothing to the label's colour stop; the constructor passes the colour and factor straight
 * through.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/** A colour stop of a caption effect's fill: the label's colour stop. */
public class EffectColor extends LabelObject.ColorStop {
    public EffectColor(int color, float factor) {
        super(color, factor);
    }
}
