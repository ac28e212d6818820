/*
 * Blurs a layer with a normal blur mask whose radius comes from the effect's animated float
 * property. setProgress advances the radius. render draws the layer into a reusable node with the
 * blur paint and then attaches that paint to the node.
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

class GaussianBlurEffect extends EffectChain.Effect {
    private KeyframeAnimation<Float, Float> radius;
    private Paint paint = new Paint();
    private RenderNode node = RenderNode.create("GaussianBlur");

    GaussianBlurEffect(LayerModel.EffectModel node) {
        super(node, 1);
        // If several float properties exist, the last one is used.
        for (LayerModel.Property property : node.getProperties()) {
            if (property instanceof LayerModel.FloatProperty) {
                radius = ((AnimatableFloatValue) ((LayerModel.FloatProperty) property).getAnimatable()).createAnimation();
            }
        }
    }

    @Override
    public void setProgress(float v) {
        if (radius != null)
            radius.setProgress(v);
    }

    public RenderNode render(LayerContent layer, boolean forceHard) {
        // Without a float property the radius is 0.
        float r = radius == null ? 0 : radius.getValue();
        // A radius of zero or less clears the mask filter, so the layer is drawn unblurred;
        // otherwise a new filter is built on every render.
        if (r > 0.0F) {
            paint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }

        layer.prepare(forceHard);
        Canvas c = node.start(layer.getWidth(), layer.getHeight());
        try {
            if (!layer.draw(c, paint)) {
                return null;
            }
        } finally {
            // The paint is attached in finally, so it is set even when drawing fails and null is
            // returned.
            node.end(c);
            node.setLayerPaint(paint);
        }
        return node;
    }
}
