package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;

/**
 * Stand-in for the recorder's handle on a EffectInfo that it composes over the camera (the
 * compositor is a device); it holds the object.
 */
public class RecorderFilterEffectCtrl {
    private final EffectInfo object;

    public RecorderFilterEffectCtrl(EffectInfo object) {
        this.object = object;
    }

    public EffectInfo get() {
        return object;
    }
}
