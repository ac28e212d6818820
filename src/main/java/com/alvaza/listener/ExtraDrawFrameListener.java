/*
 * Declares one callback that draws extra content for a frame at a given time.
 */
package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/** Draws extra content into a frame at a time (ms); returns the texture drawn, 0 for none. */
public interface ExtraDrawFrameListener {
    long onDrawFrame(ExtraDrawFrame frame, long timeMs, Object texture);
}
