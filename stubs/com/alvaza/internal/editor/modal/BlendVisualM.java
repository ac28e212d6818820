package com.alvaza.internal.editor.modal;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a visual blended over a group (mosaic, blur, watermark removal) through a filter. */
public class BlendVisualM extends VisualM {
    private final int mode;
    private final MGroup group;

    public BlendVisualM(int mode, MGroup group) {
        this.mode = mode;
        this.group = group;
    }

    public MGroup getBlendGroup() {
        return group;
    }

    public void setFilter(int id, EffectParams params) {
        setFilter(id, params, true);
    }

    public void setTimeRange(int start, int end) {
        setTiming(start, end, 0);
    }

    public void recycle() {
        release();
    }
}
