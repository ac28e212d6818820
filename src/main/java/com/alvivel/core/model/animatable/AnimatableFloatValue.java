package com.alvivel.core.model.animatable;

import com.alvivel.core.render.animation.KeyframeAnimation;

import java.util.Arrays;

/**
 * A float property's keyframes: values at progress times (0..1), eased linearly between them.
 */
public class AnimatableFloatValue {
    private final float[] times;
    private final Float[] values;

    public AnimatableFloatValue(float[] times, Float... values) {
        this.times = times;
        this.values = values;
    }

    public KeyframeAnimation<Float, Float> createAnimation() {
        return new KeyframeAnimation<>(times, Arrays.asList(values),
                (start, end, fraction) -> start + (end - start) * fraction);
    }
}
