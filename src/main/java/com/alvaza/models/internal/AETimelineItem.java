/*
 * Lets the drawer ask each item for its span and then draw it on the given Canvas at a progress
 * through that span.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;

/**
 * Something the custom drawer paints over a span of the timeline (seconds), such as an AE
 * fragment; draw gets the progress 0..1 through that span.
 */
public interface AETimelineItem {
    void draw(Canvas canvas, float timeProgress);

    float getDuration();

    float getStartTime();

    float getEndTime();
}
