/*
 * Exposes a registered animation's id and its karaoke flag.
 */
package com.alvaza.models.customfilter;

/**
 * A registered animation: its filter id, and whether it is a karaoke (progressive colour) one.
 */
public interface IAnimation {

    int getId();

    boolean isKok();
}
