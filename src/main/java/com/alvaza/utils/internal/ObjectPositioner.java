/*
 * Sets a visual's crop, angle and normalised show rect from its media, and works out a centred fit
 * when the media has no show rect of its own.
 */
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
        // An empty crop means the media's full internal size, e.g. 0,0,1920,1080 for a 1920 by
        // 1080 picture.
        Rect clip = media.getClipRect().isEmpty() ? new Rect(0, 0, media.getWidthInternal(), media.getHeightInternal()) : media.getClipRect();
        visual.setClipRects(clip, bounds);
        visual.setShowAngle(media.getAngleInternal());
        RectF show = new RectF(media.getShowRectF());
        if (show.isEmpty()) {
            show.set(0, 0, 1, 1);
            // The shown size is the crop's, sides swapped for a quarter turn.
            int cw = media.checkIsLandRotate() ? clip.height() : clip.width(), ch = media.checkIsLandRotate() ? clip.width() : clip.height();
            // A zero-sized frame or crop skips the fit and keeps the full 0..1 rect, which also
            // avoids dividing by zero.
            if (keepAspect && frame.width() > 0 && frame.height() > 0 && cw > 0 && ch > 0) {
                float sx = frame.width() / (float) cw, sy = frame.height() / (float) ch;
                float scale = expand ? Math.max(sx, sy) : Math.min(sx, sy);
                float w = cw * scale / frame.width(), h = ch * scale / frame.height();
                // Example: a 1920x1080 frame and a 1080x1080 crop give sx 1.78 and sy 1. Fitting
                // takes 1, so w is 0.5625, h is 1 and the rect is 0.219..0.781 by 0..1. Expanding
                // takes 1.78, so h is 1.78 and the rect runs from -0.389 to 1.389 vertically, past
                // the frame.
                show.set((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
            }
        }
        visual.setShowRect(show);
    }
}
