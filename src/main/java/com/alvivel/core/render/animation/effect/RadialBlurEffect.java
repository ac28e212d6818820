/*
 * Applies a radial blur around an animated centre point, using an animated amount and a flag. The
 * constructor reads properties 1 to 3 and leaves property 0 unused, and setProgress advances the
 * amount and the centre. render scales the amount when the flag is set and converts the centre to
 * fractions of the layer size. It then draws the layer into a reusable node with the resulting
 * blur mask.
 */
package com.alvivel.core.render.animation.effect;

import android.graphics.PointF;

import com.alvivel.core.model.animatable.AnimatableFloatValue;
import com.alvivel.core.model.animatable.AnimatablePointValue;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.KeyframeAnimation;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class RadialBlurEffect extends EffectChain.Effect {
    private KeyframeAnimation<Float, Float> amount;
    private KeyframeAnimation<PointF, PointF> center;
    private Paint paint = new Paint();
    private RenderNode renderNode = RenderNode.create("RadialBlur");
    /**
     * Stored as the negation of the model's boolean and passed unchanged to the blur mask; it
     * stays false when property 3 is not a boolean.
     */
    private boolean invert = false;

    RadialBlurEffect(LayerModel.EffectModel node) {
        super(node, 1);
        // With fewer than four properties nothing is read, and render always returns null.
        if (node.getProperties().size() >= 4) {
            LayerModel.Property property = node.getProperties().get(1);
            if (property instanceof LayerModel.FloatProperty) {
                amount = ((AnimatableFloatValue) ((LayerModel.FloatProperty) property).getAnimatable()).createAnimation();
            }

            property = node.getProperties().get(2);
            if (property instanceof LayerModel.PointProperty) {
                center = ((AnimatablePointValue) ((LayerModel.PointProperty) property).getAnimatable()).createAnimation();
            }

            property = node.getProperties().get(3);
            if (property instanceof LayerModel.BooleanProperty) {
                invert = !((LayerModel.BooleanProperty) property).getValue();
            }
        }
    }

    @Override
    public void setProgress(float v) {
        if (amount != null)
            amount.setProgress(v);
        if (center != null)
            center.setProgress(v);
    }

    public RenderNode render(LayerContent layer, boolean forceHard) {
        if (amount != null && center != null) {
            float am = amount.getValue();
            // Example: with the flag set, an amount of 80 becomes 80 / 100 × 0.55 = 0.44; without
            // the flag the raw amount is used.
            if (invert) {
                am = am / 100.0F * 0.55F;
            }
            if (am > 0.0F) {
                PointF c = center.getValue();
                // The centre is divided by the layer size; for example, x = 100 on a layer 400
                // wide gives 0.25.
                paint.setMaskFilter(new BlurMaskFilter(am,
                        invert, c.x / layer.getWidth(), c.y / layer.getHeight()));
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
                // end and setLayerPaint run in finally, so both happen even when drawing fails and
                // null is returned.
                renderNode.end(c);
                renderNode.setLayerPaint(paint);
            }

            return renderNode;
        } else {
            return null;
        }
    }
}
