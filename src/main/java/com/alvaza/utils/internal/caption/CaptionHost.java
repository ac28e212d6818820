package com.alvaza.utils.internal.caption;

/** A caption target that shows the caption's visuals itself (a playback bridge). */
public interface CaptionHost extends CaptionTarget {
}
