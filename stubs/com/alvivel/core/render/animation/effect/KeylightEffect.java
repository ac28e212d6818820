package com.alvivel.core.render.animation.effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;

/**
 * Stand-in for the animation renderer's Keylight effect (the renderer is not served): it keeps its
 * place in the effect chain and renders the layer into its node unchanged.
 */
class KeylightEffect extends EffectChain.Effect {
    private final RenderNode renderNode = RenderNode.create("Keylight");

    KeylightEffect(LayerModel.EffectModel node) {
        super(node, 1);
    }

    @Override
    public void setProgress(float v) {
    }

    @Override
    RenderNode render(LayerContent layer, boolean forceHard) {
        layer.prepare(forceHard);
        Canvas c = renderNode.start(layer.getWidth(), layer.getHeight());
        try {
            if (!layer.draw(c, null)) {
                return null;
            }
        } finally {
            renderNode.end(c);
        }
        return renderNode;
    }
}
