package com.alvivel.core.model.animatable;

import com.alvivel.core.render.animation.KeyframeAnimation;

import java.util.Arrays;

/**
 * A colour property's keyframes: {r, g, b(, a)} in 0..1 at progress times (0..1), mixed linearly
 * channel by channel between them.
 */
public class AnimatableColorValue {
    private final float[] times;
    private final float[][] values;

    public AnimatableColorValue(float[] times, float[]... values) {
        this.times = times;
        this.values = values;
    }

    public KeyframeAnimation<float[], float[]> createAnimation() {
        return new KeyframeAnimation<>(times, Arrays.asList(values), (start, end, fraction) -> {
            float[] color = new float[start.length];
            for (int i = 0; i < color.length; i++) {
                color[i] = start[i] + (end[i] - start[i]) * fraction;
            }
            return color;
        });
    }
}
