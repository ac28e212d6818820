package com.alvaza.recorder.modal;

import com.alvaza.models.MediaObject;

/** The camera's live picture taken as a media, e.g. as a layer of an AE fragment. */
public class CameraMedia extends MediaObject {
    public CameraMedia() {
    }
}
