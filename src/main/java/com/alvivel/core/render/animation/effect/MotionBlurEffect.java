/*
 * Applies a motion blur to a layer from two animated floats, a spread and an amount, taken from
 * the first two properties. setProgress advances both. render builds a blur mask from their
 * current values, draws the layer into a reusable node with that mask and attaches the paint to
 * the node.
 */
package com.alvivel.core.render.animation.effect;

import com.alvivel.core.model.animatable.AnimatableFloatValue;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.KeyframeAnimation;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class MotionBlurEffect extends EffectChain.Effect {
    private KeyframeAnimation<Float, Float> spread;
    private KeyframeAnimation<Float, Float> amount;
    private Paint paint = new Paint();
    private RenderNode renderNode = RenderNode.create("MotionBlur");

    MotionBlurEffect(LayerModel.EffectModel node) {
        super(node, 1);
        // Needs at least two properties; each of the first two is read only if it is a float.
        if (node.getProperties().size() > 1) {
            LayerModel.Property property = node.getProperties().get(0);
            if (property instanceof LayerModel.FloatProperty) {
                spread = ((AnimatableFloatValue) ((LayerModel.FloatProperty) property).getAnimatable()).createAnimation();
            }
            property = node.getProperties().get(1);
            if (property instanceof LayerModel.FloatProperty) {
                amount = ((AnimatableFloatValue) ((LayerModel.FloatProperty) property).getAnimatable()).createAnimation();
            }
        }
    }

    @Override
    public void setProgress(float v) {
        if (amount != null)
            amount.setProgress(v);
        if (spread != null)
            spread.setProgress(v);
    }

    public RenderNode render(LayerContent layer, boolean forceHard) {
        // Without both animations this renders null, and a middle effect with null output leaves
        // the chain's current source in place.
        if (spread != null && amount != null) {
            float am = amount.getValue();
            if (am > 0.0F) {
                // Example: an amount of 50 and a spread of 3.7 give a first argument of 50 / 100 ×
                // 0.21 = 0.105 and a second argument of 3.
                paint.setMaskFilter(new BlurMaskFilter(am / 100.0F * 0.21F, (int)Math.floor(spread.getValue())));
            } else {
                paint.setMaskFilter(null);
            }

            layer.prepare(forceHard);
            Canvas c = renderNode.start(layer.getWidth(), layer.getHeight());
            try {
                if (!layer.draw(c, paint)) {
                    return null;
                }
            } finally {
                // end and setLayerPaint run in finally, so both happen even when drawing fails.
                renderNode.end(c);
                renderNode.setLayerPaint(paint);
            }
            return renderNode;
        } else {
            return null;
        }
    }
}
