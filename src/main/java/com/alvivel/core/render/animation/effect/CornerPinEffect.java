/*
 * Distorts a layer by pinning its four corners to four animated points. The constructor reads the
 * first four properties as point animations and creates the mesh only when all four are points.
 * setProgress advances the pins. draw sets the mesh corners from the current pin values, updates
 * the mesh and asks the layer to draw the vertex grid. render records that drawing into a reusable
 * node so the effect can sit inside a longer chain.
 */
package com.alvivel.core.render.animation.effect;

import android.graphics.PointF;

import com.mesh.core.grid.bezier.Mesh;
import com.alvivel.core.model.animatable.AnimatablePointValue;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.KeyframeAnimation;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class CornerPinEffect extends EffectChain.Effect {
    private KeyframeAnimation<PointF, PointF>[]pins;
    private Mesh mesh;
    private RenderNode node;

    CornerPinEffect(LayerModel.EffectModel node) {
        // Order 0 sorts this effect before the blur and colour effects, and lets it draw directly
        // when it is alone in the chain.
        super(node, 0);
        if (node.getProperties().size() >= 4) {
            pins = new KeyframeAnimation[4];
            int count = 0;
            if (node.getProperties().get(0) instanceof LayerModel.PointProperty) {
                pins[0] = ((AnimatablePointValue) ((LayerModel.PointProperty)node.getProperties().get(0)).getAnimatable()).createAnimation();
                count++;
            }
            if (node.getProperties().get(1) instanceof LayerModel.PointProperty) {
                pins[1] = ((AnimatablePointValue) ((LayerModel.PointProperty)node.getProperties().get(1)).getAnimatable()).createAnimation();
                count++;
            }
            if (node.getProperties().get(2) instanceof LayerModel.PointProperty) {
                pins[2] = ((AnimatablePointValue) ((LayerModel.PointProperty)node.getProperties().get(2)).getAnimatable()).createAnimation();
                count++;
            }
            if (node.getProperties().get(3) instanceof LayerModel.PointProperty) {
                pins[3] = ((AnimatablePointValue) ((LayerModel.PointProperty)node.getProperties().get(3)).getAnimatable()).createAnimation();
                count++;
            }
            // With fewer than four point properties the mesh stays null and draw always returns
            // false, though any pins that were read still animate.
            if (count == 4) {
                mesh = new Mesh();
            }
        }
    }

    @Override
    public void setProgress(float v) {
        // pins stays null when there are fewer than four properties.
        if (pins == null)
            return;
        for (KeyframeAnimation<PointF, PointF>p : pins) {
            if (p != null)
                p.setProgress(v);
        }
    }

    RenderNode render(LayerContent layer, boolean forceHard) {
        if (layer.canDrawMesh()) {
            if (node == null)
                node = RenderNode.create("CornerPin");
            layer.prepare(forceHard);
            Canvas c = node.start(layer.getWidth(), layer.getHeight());

            // node.end runs even when draw fails, and null is then returned instead of the node.
            try {
                if (!draw(c, layer, null)) {
                    return null;
                }
            } finally {
                node.end(c);
            }
            return node;
        } else {
            return null;
        }
    }

    boolean draw(Canvas canvas, LayerContent layer, Paint paint) {
        if (layer != null && mesh != null && layer.canDrawMesh()) {
            // Pins 0 to 3 become the corners in list order; all four are non-null here because the
            // mesh exists.
            mesh.setCorners(pins[0].getValue(), pins[1].getValue(), pins[2].getValue(), pins[3].getValue());
            mesh.update();
            return layer.drawMesh(canvas, mesh.getColumns(), mesh.getRows(), mesh.getVertices(), paint);

        } else {
            return false;
        }
    }

}
