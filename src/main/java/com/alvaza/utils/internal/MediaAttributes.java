/*
 * Call after a visual is built for the media. It overwrites only the mirror and, for clips, the
 * playback and sound settings.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

/**
 * Copies a media's own settings onto a visual built for it: the horizontal flip and, for a clip,
 * speed and sound mix.
 */
public class MediaAttributes {

    public static void apply(ImageObject visual, MediaObject media) {
        FlipType flip = media.getFlipType();
        // Mirroring follows only the horizontal part, so a vertical-only flip leaves the visual
        // unmirrored here.
        visual.setMirror(flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
        // Pictures have no speed or sound, so these settings are skipped for them.
        if (visual instanceof VideoObject) {
            VideoObject clip = (VideoObject) visual;
            clip.setSpeed(media.getSpeed(), media.getSpeedHoldPitch());
            clip.setSpeedCurvePoints(media.getSpeedCurvePoints());
            clip.setMixFactor(media.getMixFactor());
            clip.setAudioMute(media.isAudioMute());
        }
    }
}
