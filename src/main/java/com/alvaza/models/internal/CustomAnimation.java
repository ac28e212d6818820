/*
 * Carries the id, overlay flag and karaoke flag of an animation from a filter pack, all fixed at
 * construction.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

/**
 * The animation a custom filter pack registered.
 */
public class CustomAnimation implements IAnimation {

    private final int id;
    private final boolean overlay;
    private final boolean kok;

    public CustomAnimation(int id, boolean overlay, boolean kok) {
        this.id = id;
        this.overlay = overlay;
        this.kok = kok;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Not part of IAnimation, so it can only be reached through this class.
     */
    public boolean isOverlay() {
        return overlay;
    }

    @Override
    public boolean isKok() {
        return kok;
    }
}
