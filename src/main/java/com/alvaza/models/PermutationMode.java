/*
 * Names the layouts a Scene can give its media.
 */
package com.alvaza.models;

/**
 * How the media of one scene are laid out.
 */
public enum PermutationMode {
    COMBINATION_MODE
}
