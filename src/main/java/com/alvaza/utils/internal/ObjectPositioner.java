package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.MediaObject;

/**
 * Places a media's engine visual in the output frame: its crop (the whole picture when unset), its
 * angle, and its show rect; without one the picture fills the frame, or with keepAspect is fitted
 * into it (expand: covers it) and centred.
 */
public class ObjectPositioner {
    public static void position(Context context, ImageObject visual, MediaObject media, boolean export, Rect frame,
                                Rect bounds, boolean keepAspect, boolean expand) {
        Rect clip = media.getClipRect().isEmpty() ? new Rect(0, 0, media.getWidthInternal(), media.getHeightInternal()) : media.getClipRect();
        visual.setClipRects(clip, bounds);
        visual.setShowAngle(media.getAngleInternal());
        RectF show = new RectF(media.getShowRectF());
        if (show.isEmpty()) {
            show.set(0, 0, 1, 1);
            if (keepAspect && frame.width() > 0 && frame.height() > 0 && media.getWidth() > 0 && media.getHeight() > 0) {
                float sx = frame.width() / (float) media.getWidth(), sy = frame.height() / (float) media.getHeight();
                float scale = expand ? Math.max(sx, sy) : Math.min(sx, sy);
                float w = media.getWidth() * scale / frame.width(), h = media.getHeight() * scale / frame.height();
                show.set((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
            }
        }
        visual.setShowRect(show);
    }
}
