package com.alvaza.internal.editor.modal;

import com.alvaza.graphics.Canvas;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a visual the SDK draws itself each frame (draw gets the progress 0..1 of its duration). */
public abstract class CustomDrawM extends VisualM {
    private final int durationMs;

    public CustomDrawM(int durationMs) {
        this.durationMs = durationMs;
        setTiming(0, durationMs, 0);
    }

    public abstract void draw(Canvas canvas, float progress);

    public int getDurationMs() {
        return durationMs;
    }

    public void setTimeline(int start, int end) {
        setTiming(start, end, 0);
    }

    public void setTimelineRange(int start, int end) {
        setTiming(start, end, 0);
    }

    public void addFilter(int id, EffectParams params, boolean send) {
        setFilter(id, params, send);
    }

    public void finish() {
    }
}
