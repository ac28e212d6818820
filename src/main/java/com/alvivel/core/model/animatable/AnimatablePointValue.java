package com.alvivel.core.model.animatable;

import android.graphics.PointF;

import com.alvivel.core.render.animation.KeyframeAnimation;

import java.util.Arrays;

/**
 * A point property's keyframes: points at progress times (0..1), moved linearly between them.
 */
public class AnimatablePointValue {
    private final float[] times;
    private final PointF[] values;

    public AnimatablePointValue(float[] times, PointF... values) {
        this.times = times;
        this.values = values;
    }

    public KeyframeAnimation<PointF, PointF> createAnimation() {
        return new KeyframeAnimation<>(times, Arrays.asList(values),
                (start, end, fraction) -> new PointF(start.x + (end.x - start.x) * fraction,
                        start.y + (end.y - start.y) * fraction));
    }
}
