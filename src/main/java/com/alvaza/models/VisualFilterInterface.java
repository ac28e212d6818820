package com.alvaza.models;

/**
 * Marks the timelines (video and image) that take visual filter configs.
 */
public interface VisualFilterInterface {
}
