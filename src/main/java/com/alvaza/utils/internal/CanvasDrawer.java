/*
 * Draws one frame's custom items on the SDK canvas. Canvas state is saved and restored around each
 * item, so the clip to rect never carries over into the next item.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.AETimelineItem;
import com.alvaza.utils.internal.bridge.VideoBridge;

/**
 * Paints the custom drawer's items for one frame, each clipped to the frame's rect: a custom
 * drawing gets its canvas and the time (s) from its own start, a timeline item (an AE fragment)
 * its progress 0..1 through its span.
 */
public class CanvasDrawer {

    public static void drawCustom(Canvas canvas, VideoBridge bridge, CustomDrawObject drawing, float time, Rect rect, Paint paint) {
        CanvasObject canvasObject = drawing.getCanvasObject();
        // A drawing keeps its CanvasObject across frames. A new one is made only when none exists
        // or the existing one wraps a different canvas.
        if (canvasObject == null || canvasObject.getCanvas() != canvas) {
            canvasObject = new CanvasObject(canvas);
            // Rebinding also passes the bridge, so the drawing gets the current bridge whenever
            // its canvas changes.
            drawing.bindCanvasObjectInternal(canvasObject, bridge);
        }
        int save = canvas.save();
        canvas.clipRect(rect);
        // Makes time local to the drawing: at time 12.5 with a timeline start of 10, the drawing
        // gets 2.5.
        drawing.draw(canvasObject, time - drawing.getTimelineFrom());
        canvas.restoreToCount(save);
    }

    public static void drawItem(Canvas canvas, AETimelineItem item, float time, Rect rect, Paint paint) {
        float length = item.getEndTime() - item.getStartTime();
        // Clamped to 0..1. E.g. an item spanning 4 to 8 gets 0.25 at time 5, 0 before 4 and 1
        // after 8. A length of 0 or less gives 1.
        float progress = length > 0 ? Math.max(0, Math.min(1, (time - item.getStartTime()) / length)) : 1;
        int save = canvas.save();
        canvas.clipRect(rect);
        item.draw(canvas, progress);
        canvas.restoreToCount(save);
    }
}
