/*
 * Exposes a registered effect's id, default duration and colour.
 */
package com.alvaza.models.customfilter;

/**
 * A registered effect: its filter id, its default duration (s) and colour.
 */
public interface IEffect {

    int getId();

    float getDuration();

    int getColor();
}
