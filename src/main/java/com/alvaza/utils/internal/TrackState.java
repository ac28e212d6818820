/*
 * Holds two mutable caption lists, returned directly so callers add to and reorder them in place.
 * They start empty and are never replaced.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.List;

/** The captions a virtual holds apart from any view, which a build shows again. */
public class TrackState {
    private final List<CaptionObject> captions = new ArrayList<>();
    private final List<CaptionLiteObject> liteCaptions = new ArrayList<>();

    public List<CaptionObject> getCaptions() {
        return captions;
    }

    public List<CaptionLiteObject> getLiteCaptions() {
        return liteCaptions;
    }
}
