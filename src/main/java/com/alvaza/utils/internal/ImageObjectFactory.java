/*
 * Builds the visual from the media, has ObjectPositioner place it in the frame, then sets its
 * timeline span.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

/**
 * Makes a media's engine visual (a picture, or a clip with its sound) placed in the output frame:
 * its crop, angle and show rect (when it has none: by its fit mode, stretched, fitted into the
 * frame or, also with expand, covering it), and, from start (ms), its played length on the timeline.
 */
public class ImageObjectFactory {
    public static ImageObject create(boolean export, MediaObject media, Rect frame, Rect bounds, int start, boolean expand) {
        ImageObject visual = MediaController.createVisual(media);
        AspectRatioFitMode mode = media.getAspectRatioFitMode();
        // The aspect is kept unless the mode ignores it. Covering is asked when expand is set or
        // the mode is expanding.
        ObjectPositioner.position(EnhanceVideoEditor.getContext(), visual, media, export, frame, bounds,
                mode != AspectRatioFitMode.IGNORE_ASPECTRATIO, expand || mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        // This overrides the range createVisual took from the media: it starts at start and lasts
        // the media's duration, e.g. start 1000 with 2.5 s gives 1000–3500.
        visual.setTimelineRange(start, start + MiscUtils.s2ms(media.getDuration()));
        return visual;
    }
}
