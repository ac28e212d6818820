package com.alvaza.recorder.api;

/**
 * Stand-in for the recorder's on-screen-display builder (drawn by the device's compositor); the
 * recorder only keeps it.
 */
public class OSDBuilder {
}
