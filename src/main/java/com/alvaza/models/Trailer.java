/*
 * Holds a closing picture's path, how long it is shown and how long its fade-in lasts. All three
 * are fixed at construction and only read afterwards.
 */
package com.alvaza.models;

/** A closing picture shown for the last seconds of the output, fading in over fadeDuration (s). */
public class Trailer {
    private final String path;
    private final float duration;
    private final float fadeDuration;

    public Trailer(String path, float duration, float fadeDuration) {
        this.path = path;
        this.duration = duration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getDuration() {
        return duration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
