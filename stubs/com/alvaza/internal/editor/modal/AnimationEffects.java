package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): an effect or animation applied to visuals: its engine id, parameters and time range (ms). */
public class AnimationEffects extends VisualM {
    private final int effectId;
    private final EffectParams params;

    public AnimationEffects(int effectId, EffectParams params, int start, int end) {
        this.effectId = effectId;
        this.params = params;
        setTiming(start, end, 0);
    }

    public int getEffectId() {
        return effectId;
    }

    public EffectParams getParams() {
        return params;
    }

    public void recycle() {
        release();
    }
}
