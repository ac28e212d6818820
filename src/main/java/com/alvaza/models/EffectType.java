/*
 * Lists the effect kinds; adding new ones only at the end keeps stored ordinals meaning the same
 * effect.
 */
package com.alvaza.models;

/**
 * Time and picture effects; stored by ordinal in parcels and drafts.
 */
public enum EffectType {
    NONE,
    TREMBLE,
    AWAKENE,
    GAUSSIAN_BLUR,
    HEARTBEAT,
    SPOTLIGHT,
    SLOW,
    REPEAT,
    REVERSE
}
