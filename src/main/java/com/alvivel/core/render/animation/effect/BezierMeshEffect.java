/*
 * Warps a layer through a bezier mesh built from twelve animated points of one effect model. The
 * constructor turns the first twelve properties into keyframe animations, and it creates the mesh
 * only when every one of them is a point. setProgress advances those animations. draw passes four
 * points to the mesh as corners and the other eight as control points, updates the mesh and asks
 * the layer to draw its vertex grid. render records the same drawing into a reusable node so the
 * effect can sit inside a longer chain.
 */
package com.alvivel.core.render.animation.effect;

import android.graphics.PointF;

import com.mesh.core.grid.bezier.BezierMesh;
import com.alvivel.core.model.animatable.AnimatablePointValue;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.KeyframeAnimation;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class BezierMeshEffect extends EffectChain.Effect {
    /**
     * Indexed like the effect's property list; only the first twelve slots are filled, and a slot
     * stays null when its property is not a point.
     */
    private KeyframeAnimation<PointF, PointF>[]controlPoints;
    private BezierMesh mesh;
    private RenderNode node;

    BezierMeshEffect(LayerModel.EffectModel node) {
        // Order 0 sorts this effect ahead of the order-1 effects, and lets it draw straight to the
        // canvas when it is the only effect in the chain.
        super(node, 0);
        if (node.getProperties().size() >= 12) {
            controlPoints = new KeyframeAnimation[12];
            int count = 0;
            for (int i = 0; i < 12; ++i) {
                if (node.getProperties().get(i) instanceof LayerModel.PointProperty) {
                    controlPoints[i] = ((AnimatablePointValue) ((LayerModel.PointProperty)node.getProperties().get(i)).getAnimatable()).createAnimation();
                    ++count;
                }
            }
            // A mesh is created only once all 12 points are found, since draw reads all 12 control
            // points.
            if (count == 12)
                mesh = new BezierMesh();
        }
    }

    @Override
    public void setProgress(float v) {
        // controlPoints stays null when there are fewer than 12 properties, and there is then
        // nothing to update.
        if (controlPoints == null)
            return;
        for (KeyframeAnimation<PointF, PointF>p : controlPoints) {
            if (p != null) {
                p.setProgress(v);
            }
        }
    }

    RenderNode render(LayerContent layer, boolean forceHard) {
        if (layer.canDrawMesh()) {
            // Created on the first call that passes the mesh check and reused on later frames.
            if (node == null)
                node = RenderNode.create("BezierMesh");
            layer.prepare(forceHard);
            Canvas c = node.start(layer.getWidth(), layer.getHeight());

            // end runs in finally, so the node is closed even when draw fails and null is returned
            // instead.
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
        // mesh is non-null only when all twelve slots were filled, so every index read below holds
        // an animation.
        if (layer != null && mesh != null && layer.canDrawMesh()) {
            // Slots 0, 3, 9 and 6 become the four corners in that order; the remaining eight slots
            // follow as control points in the order 1, 11, 2, 4, 8, 10, 7, 5.
            PointF src1 = controlPoints[0].getValue();
            PointF src2 = controlPoints[3].getValue();
            PointF src3 = controlPoints[9].getValue();
            PointF src4 = controlPoints[6].getValue();
            mesh.setCorners(src1, src2, src3, src4);
            src1 = controlPoints[1].getValue();
            src2 = controlPoints[11].getValue();
            src3 = controlPoints[2].getValue();
            src4 = controlPoints[4].getValue();
            PointF src5 = controlPoints[8].getValue();
            PointF src6 = controlPoints[10].getValue();
            PointF src7 = controlPoints[7].getValue();
            PointF src8 = controlPoints[5].getValue();
            mesh.setControlPoints(src1, src2, src3, src4, src5, src6, src7, src8);
            mesh.update();
            return layer.drawMesh(canvas, mesh.getColumns(), mesh.getRows(), mesh.getVertices(), paint);
        } else {
            return false;
        }
    }
}
