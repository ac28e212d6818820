/*
 * A media standing for the live camera picture. bindTimeline records which AE fragment and layer
 * will show it, and each call replaces the previous binding.
 */
package com.alvaza.recorder.modal;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;

/** The camera's live picture taken as a media, e.g. as a layer of an AE fragment. */
public class CameraMedia extends MediaObject {
    private AEFragmentTimeLine timeLine;
    private LayerInfoImpl layer;

    public CameraMedia() {
    }

    /** The fragment and layer that show the camera picture (the recorder fills it each frame). */
    public void bindTimeline(AEFragmentTimeLine timeLine, LayerInfoImpl layer) {
        this.timeLine = timeLine;
        this.layer = layer;
    }
}
