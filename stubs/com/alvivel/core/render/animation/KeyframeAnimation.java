package com.alvivel.core.render.animation;

import java.util.List;

/**
 * Stand-in for the animation player's keyframe animation (the embedded animation renderer is not
 * served). Holds keyframe values at progress times (0..1, ascending); getValue() gives the value
 * at the set progress, held before the first and after the last keyframe and mixed by the
 * evaluator between two.
 */
public class KeyframeAnimation<K, A> {

    public interface Evaluator<K, A> {
        A evaluate(K start, K end, float fraction);
    }

    private final float[] times;
    private final List<K> values;
    private final Evaluator<K, A> evaluator;
    private float progress;

    public KeyframeAnimation(float[] times, List<K> values, Evaluator<K, A> evaluator) {
        this.times = times;
        this.values = values;
        this.evaluator = evaluator;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public A getValue() {
        int last = values.size() - 1;
        if (last == 0 || progress <= times[0]) {
            return evaluator.evaluate(values.get(0), values.get(0), 0);
        }
        if (progress >= times[last]) {
            return evaluator.evaluate(values.get(last), values.get(last), 0);
        }
        int i = 1;
        while (times[i] < progress) {
            i++;
        }
        float fraction = (progress - times[i - 1]) / (times[i] - times[i - 1]);
        return evaluator.evaluate(values.get(i - 1), values.get(i), fraction);
    }
}
