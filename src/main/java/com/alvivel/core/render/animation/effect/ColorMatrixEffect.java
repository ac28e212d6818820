/*
 * Desaturates a layer and then remaps its colours between two colours, with one animated
 * percentage driving both steps. The constructor collects that optional percentage and two
 * colours, each either fixed or animated, and setProgress advances whichever animations exist.
 * render first draws the layer into one node through a saturation filter. It then builds a second
 * colour matrix from the two colours and draws the first node through it into another node, which
 * it returns. The nodes, matrices, filters and paints are fields reused on every frame.
 */
package com.alvivel.core.render.animation.effect;

import android.graphics.ColorMatrix;

import com.alvivel.core.model.animatable.AnimatableColorValue;
import com.alvivel.core.model.animatable.AnimatableFloatValue;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.KeyframeAnimation;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class ColorMatrixEffect extends EffectChain.Effect {
    /**
     * Animated percentage; render divides it by 100, so a value of 100 gives a saturation of 0.
     */
    private KeyframeAnimation<Float, Float> saturation;
    /**
     * Fixed colours, used only when the matching animated colour is absent; render reads indices 0
     * to 2 of each.
     */
    private float[]fromColor;
    private float[]toColor;
    private KeyframeAnimation<float[], float[]> fromColorKey;
    private KeyframeAnimation<float[], float[]> toColorKey;

    private RenderNode matrixNode = RenderNode.create("colorMatrix");
    private RenderNode contentNode = RenderNode.create("content");
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter saturationFilter =
            new ColorMatrixColorFilter(saturationMatrix);
    private final ColorMatrix toColorMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter toColorFilter =
            new ColorMatrixColorFilter(toColorMatrix);
    private Paint contentPaint = new Paint();
    private Paint matrixPaint = new Paint();

    ColorMatrixEffect(LayerModel.EffectModel node) {
        super(node, 1);
        // i counts every property, not only colours, so a colour is the from colour only as the
        // first property and the to colour only as the second.
        int i = 0;
        for (LayerModel.Property property : node.getProperties()) {
            if (property instanceof LayerModel.FloatProperty) {
                // If several float properties exist, the last one wins.
                saturation = ((AnimatableFloatValue) ((LayerModel.FloatProperty)property).getAnimatable()).createAnimation();
            } else if (property instanceof LayerModel.ColorProperty) {
                if (i == 0) {
                    fromColor = ((LayerModel.ColorProperty)property).getColor();
                } else if (i == 1) {
                    toColor = ((LayerModel.ColorProperty)property).getColor();
                }
            } else if (property instanceof LayerModel.AnimatedColorProperty) {
                if (i == 0) {
                    fromColorKey = ((AnimatableColorValue) ((LayerModel.AnimatedColorProperty)property).getAnimatable()).createAnimation();
                } else if (i == 1) {
                    toColorKey = ((AnimatableColorValue) ((LayerModel.AnimatedColorProperty)property).getAnimatable()).createAnimation();
                }
            }
            i++;
        }
    }

    @Override
    public void setProgress(float v) {
        if (saturation != null)
            saturation.setProgress(v);
        if (fromColorKey != null)
            fromColorKey.setProgress(v);
        if (toColorKey != null)
            toColorKey.setProgress(v);
    }

    private float[]fromColorValue() {
        if (fromColorKey != null)
            return fromColorKey.getValue();
        else
            return fromColor;
    }

    private float[]toColorValue() {
        if (toColorKey != null)
            return toColorKey.getValue();
        else
            return toColor;
    }

    public RenderNode render(LayerContent layer, boolean forceHard) {
        // Without a float property the percentage is 0, so the colours stay unchanged. The
        // percentage is also reused below as the alpha scale.
        float f = saturation == null ? 0 : saturation.getValue() / 100;

        layer.prepare(forceHard);
        Canvas c = contentNode.start(layer.getWidth(), layer.getHeight());
        // Example: a percentage of 40 gives f = 0.4 and a saturation of 0.6.
        saturationMatrix.setSaturation(1 - f);
        saturationFilter.setColorMatrix(saturationMatrix);
        contentPaint.setColorFilter(saturationFilter);
        if (!layer.draw(c, contentPaint)) {
            contentNode.end(c);
            return null;
        }
        contentNode.end(c);

        c = matrixNode.start(layer.getWidth(), layer.getHeight());
        float[]fromColor = fromColorValue();
        float[]toColor = toColorValue();
        // Starting from identity means the content passes through unchanged when either colour is
        // missing.
        toColorMatrix.reset();
        if (fromColor != null && toColor != null) {
            // setScale scales each channel by the difference between the colours and alpha by f.
            // The writes into the backing array then set each channel's translation to the from
            // colour times 300. Example: a from red of 0.2 and a to red of 0.8 give a red scale of
            // 0.6 and a red offset of 60.
            float r = toColor[0] - fromColor[0];
            float g = toColor[1] - fromColor[1];
            float b = toColor[2] - fromColor[2];
            toColorMatrix.setScale(r, g, b, f);
            float[]v = toColorMatrix.getArray();
            v[4] = fromColor[0] * 300.0f;
            v[9] = fromColor[1] * 300.0f;
            v[14] = fromColor[2] * 300.0f;
        }
        toColorFilter.setColorMatrix(toColorMatrix);

        // Below a full percentage the layer is drawn again with the saturation paint beneath the
        // remapped node; at f of 1 or more only the remapped node is drawn.
        if (f < 1) {
            layer.draw(c, contentPaint);
        }
        matrixPaint.setColorFilter(toColorFilter);
        c.drawNode(contentNode, matrixPaint);
        matrixNode.end(c);

        return matrixNode;
    }
}
