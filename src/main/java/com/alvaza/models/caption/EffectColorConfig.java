package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/** One fill of a caption's text effect (colour stops, gradient, outline width): the label's gradient fill. */
public class EffectColorConfig extends LabelObject.GradientFill {
}
