/*
 * Holds an image's width and height, fixed at construction, and a background color that can be
 * changed later; the two-argument constructor and the field default both store Integer.MIN_VALUE
 * as the color.
 */
package com.alvaza.models;

public class ImageConfig {

    private int width;
    private int height;
    private int backgroundColor = Integer.MIN_VALUE;

    public ImageConfig(int width, int height) {
        this(width, height, Integer.MIN_VALUE);
    }

    public ImageConfig(int width, int height, int backgroundColor) {
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
