/*
 * Fits a media of a given proportion into a slot given as fractions of a width by height picture.
 */
package com.lannovo.uisdk.util.helper;

import android.graphics.RectF;

/**
 * Places of replaced media.
 */
public class ResultHelper {

    /**
     * The largest rect of the media's width-to-height proportion inside show (fractions of a
     * width by height picture), centred on it, as fractions.
     */
    public static RectF fixMainTrackShowRectF(RectF show, float proportion, int width, int height) {
        float w = show.width() * width, h = show.height() * height;
        // An empty slot, a zero picture size or a non-positive proportion returns an unchanged
        // copy of show.
        if (w <= 0 || h <= 0 || proportion <= 0) {
            return new RectF(show);
        }
        // For example, show 0..1 on a 1000x500 picture with proportion 1 gives fh=1000, which
        // exceeds 500, so fh=500 and fw=500, and the result runs from 0.25 to 0.75 across and from
        // 0 to 1 down.
        float fw = w, fh = w / proportion;
        if (fh > h) {
            fh = h;
            fw = h * proportion;
        }
        float cx = show.centerX() * width, cy = show.centerY() * height;
        return new RectF((cx - fw / 2) / width, (cy - fh / 2) / height, (cx + fw / 2) / width, (cy + fh / 2) / height);
    }
}
