/*
 * Holds the fixed size, padding, font size, alignment and writing direction for rendering a text
 * box. The constructor replaces null padding and null alignment with defaults, so the getters
 * never return null.
 */
package com.alvaza.models;

import android.graphics.Rect;

/**
 * Box of a rendered text: size (px), inner padding, font size (px; 0 keeps the paint's), line
 * alignment and vertical (one character a line) writing.
 */
public class TextLayout {

    /**
     * The lowercase names are the constants themselves, so any code that looks them up by name
     * must use the same spelling.
     */
    public enum Alignment {
        left, center, right
    }

    private final int width;
    private final int height;
    private final Rect padding;
    private final float fontSize;
    private final Alignment alignment;
    private final boolean vertical;

    public TextLayout(int width, int height, Rect padding, float fontSize, Alignment alignment, boolean vertical) {
        this.width = width;
        this.height = height;
        // Keeps its own Rect, so later changes to the caller's Rect have no effect. Null gives a
        // Rect with all insets 0.
        this.padding = padding != null ? new Rect(padding) : new Rect();
        this.fontSize = fontSize;
        // A null alignment becomes center.
        this.alignment = alignment != null ? alignment : Alignment.center;
        this.vertical = vertical;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the layout's own Rect, so a caller that changes it changes this layout.
     */
    public Rect getPadding() {
        return padding;
    }

    public float getFontSize() {
        return fontSize;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public boolean isVertical() {
        return vertical;
    }
}
