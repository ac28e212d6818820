/*
 * Wraps the canvas of one frame for a custom draw; the reference is fixed at construction.
 */
package com.alvaza.models;

import com.alvaza.graphics.Canvas;

/**
 * The canvas a {@link CustomDrawObject} draws on for one frame.
 */
public class CanvasObject {
    private final Canvas canvas;

    public CanvasObject(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }
}
