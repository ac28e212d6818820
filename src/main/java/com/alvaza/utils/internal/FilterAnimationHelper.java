/*
 * For each of the two steps, the source's animation, if any, becomes one timed filter appended to
 * the list, which is changed in place.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;

import java.util.List;

/**
 * Adds a caption's in (step 1) and out (step 2) animations to its filters, timed over the caption's
 * length (ms): the in animation from the start, the out animation up to the end; a kok animation
 * covers the whole length. An animation longer than the caption is cut to it. With replace, an
 * earlier filter of the same animation id is dropped first.
 */
public class FilterAnimationHelper {
    public static final int STEP_IN = 1, STEP_OUT = 2;

    public static void apply(List<VisualM.EffectParams> filters, AnimationSource<?> source, int lengthMs, boolean replace) {
        for (int step = STEP_IN; step <= STEP_OUT; step++) {
            SimpleAnimation animation = source.getAnimation(step);
            if (animation == null) {
                continue;
            }
            // Seconds become ms. For example, a 3000 ms caption with a 1.2 s animation gets 1200
            // ms, placed at 0–1200 for in and 1800–3000 for out; a 5 s animation is cut to 3000.
            int duration = animation.isKok() ? lengthMs : Math.min(lengthMs, Math.round(animation.getDuration() * 1000));
            VisualM.EffectParams params = new VisualM.EffectParams();
            params.id = animation.getAnimId();
            if (step == STEP_IN) {
                params.setTimeRange(0, duration);
            } else {
                params.setTimeRange(lengthMs - duration, lengthMs);
            }
            // The cycle length, also in s, sets a repeat period only when positive.
            if (animation.getCycleDuration() > 0) {
                params.setDuration(Math.round(animation.getCycleDuration() * 1000));
            }
            if (replace) {
                // Walking backwards keeps the indices valid while removing. Every earlier filter
                // with this id goes, including step 1's in filter when the out animation shares
                // its id.
                for (int i = filters.size() - 1; i >= 0; i--) {
                    if (filters.get(i).id == params.id) {
                        filters.remove(i);
                    }
                }
            }
            filters.add(params);
        }
    }
}
