/*
 * Builds the effects for one layer from its effect models and applies them when the layer is
 * drawn. The constructor maps each model's type and subtype to an effect class, skips models that
 * fit no branch, and sorts the list so order-0 mesh effects come first. setProgress forwards the
 * time to every effect. draw either lets a lone mesh effect paint straight to the canvas, or
 * renders each effect into a node that the next effect reads through a MiddleLayer wrapper. In
 * that second case only the last node is drawn to the canvas.
 */
package com.alvivel.core.render.animation.effect;

import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectChain {
    private final List<Effect> effects = new ArrayList<>();

    public EffectChain(LayerModel layer) {
        if (layer.getEffects() != null) {
            for (LayerModel.EffectModel node : layer.getEffects()) {
                int type = node.getType();
                switch (type) {
                    // Models whose subtype fits no branch, or whose name check fails, add no
                    // effect.
                    case 5:
                        if (node.getSubType() == 6) {
                            effects.add(new CornerPinEffect(node));
                        } else if (node.getSubType() == 15) {
                            effects.add(new BezierMeshEffect(node));
                        } else if (node.getSubType() == 5 || node.getSubType() == 4) {
                            if (node.getSubType() == 5 && node.matchesName("mosaic")) {
                                effects.add(new MosaicEffect(node));
                            } else if (!node.matchesName("ADBE Twirl")) {
                                effects.add(new MotionBlurEffect(node));
                            }
                        } else if (node.getSubType() == 7) {
                            effects.add(new RadialBlurEffect(node));
                        } else if (node.getSubType() == 81) {
                            if (node.matchesName("Keylight"))
                                effects.add(new KeylightEffect(node));
                        }
                        break;
                    case 20:
                        effects.add(new ColorMatrixEffect(node));
                        break;
                    case 29:
                        effects.add(new GaussianBlurEffect(node));
                        break;
                }
            }
            // Lower order values are applied first.
            Collections.sort(effects, new Comparator<Effect>() {
                // Collections.sort is stable, so effects with the same order keep the order of
                // their models.
                public int compare(Effect a, Effect b) {
                    return Float.compare(a.order, b.order);
                }
            });
        }
    }

    public void setProgress(float progress) {
        for (Effect e : effects) {
            e.setProgress(progress);
        }
    }

    public boolean draw(Canvas canvas, LayerContent layer, Paint paint) {
        if (effects.size() >= 1) {
            // A lone order-0 effect draws through its mesh path with the caller's paint; a lone
            // order-1 effect still goes through render below.
            if (effects.size() == 1 && effects.get(0).order == 0) {
                return effects.get(0).draw(canvas, layer, paint);
            } else {

                // Each effect renders the result of the previous one; only the last draws to the canvas.
                LayerContent targetLayer = layer;
                for (int i = 0; i < effects.size(); ++i) {
                    // Example, a corner pin followed by a gaussian blur: the pin renders from the
                    // original layer, which is then released and wrapped with the pin's node in a
                    // MiddleLayer. The blur renders from that wrapper, the wrapper is released,
                    // and the blur's node is drawn.
                    boolean last = i == effects.size() - 1;
                    RenderNode node = effects.get(i).render(targetLayer, false);
                    // The current source is released once a node holds its result, and always at
                    // the last step, even when that step produced nothing.
                    if (last || node != null) {
                        targetLayer.release();
                    }
                    if (!last) {
                        // When a middle effect yields null, targetLayer is kept unreleased, and
                        // the next effect renders from it.
                        if (node != null) {
                            targetLayer = new MiddleLayer(layer, node);
                        }
                    } else if (node != null) {
                        {
                            // A node that already carries its own paint keeps it and only takes
                            // the caller's alpha; otherwise the caller's paint, null or not, is
                            // set on the node.
                            Paint tmp = node.getLayerPaint();
                            if (tmp != null) {
                                if (paint != null) {
                                    tmp.setAlpha(paint.getAlpha());
                                    node.setLayerPaint(tmp);
                                }
                            } else {
                                node.setLayerPaint(paint);
                            }
                        }

                        canvas.drawNode(node);
                        return true;
                    } else {
                        // The last effect yielded no node, so nothing reached the canvas.
                        return false;
                    }
                }
            }
        }
        // An empty chain draws nothing and reports false.
        return false;
    }

    /**
     * Presents a previous effect's node as a layer, so the next effect can draw it with its own
     * paint.
     */
    private static class MiddleLayer extends LayerContent {
        private RenderNode middleNode = RenderNode.create("MiddleContent");
        private RenderNode contentNode;

        public MiddleLayer(LayerContent layer, RenderNode node) {
            super(layer);
            contentNode = node;
            _hard = false;
        }

        @Override
        public boolean draw(Canvas canvas, Paint paint) {
            if (contentNode != null) {
                // Each draw copies the wrapped node into middleNode, then draws middleNode with
                // the given paint.
                Canvas c = middleNode.start(getWidth(), getHeight());
                try {
                    c.drawNode(contentNode);
                } finally {
                    middleNode.end(c);
                }
                canvas.drawNode(middleNode, paint);
                return true;
            }
            return false;
        }

        @Override
        public boolean drawMesh(Canvas canvas,
                                       int meshWidth, int meshHeight, float[]verts, Paint paint) {
            // Always false, so a mesh effect handed a MiddleLayer renders null whatever
            // canDrawMesh returns.
            return false;
        }

        @Override
        public void release() {
            // Only the wrapper's own node is destroyed; the wrapped node belongs to the effect
            // that created it, and that effect reuses it on the next frame.
            middleNode.destroy();
        }
    }

    abstract static class Effect {
        /**
         * 0 for the mesh effects and 1 for the others; the chain sorts by it and allows direct
         * drawing only at 0.
         */
        final int order;
        LayerModel.EffectModel node;

        Effect(LayerModel.EffectModel node, int order) {
            this.node = node;
            this.order = order;
        }

        public abstract void setProgress(float v);

        /**
         * Default for effects without a direct drawing path; the default render likewise returns
         * null, which means no output.
         */
        boolean draw(Canvas canvas, LayerContent layer, Paint paint) {
            return false;
        }
        RenderNode render(LayerContent layer, boolean forceHard) {
            return null;
        }
    }

}
