package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

/**
 * Stand-in for the recorder's handle on a MediaObject that it composes over the camera (the
 * compositor is a device); it holds the object.
 */
public class RecorderMediaObjectCtrl {
    private final MediaObject object;

    public RecorderMediaObjectCtrl(MediaObject object) {
        this.object = object;
    }

    public MediaObject get() {
        return object;
    }
}
