package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/**
 * Draws over each camera frame.
 */
public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {
}
