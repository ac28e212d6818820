package com.alvaza.internal.editor;

/**
 * Stand-in for the media engine's renderer hook (the engine is not rebuilt; see README): runs one
 * extra-draw job on the render side and returns its result.
 */
public interface SurfaceRenderer {
    long invokeExtraDraw(int what, Object argument);
}
