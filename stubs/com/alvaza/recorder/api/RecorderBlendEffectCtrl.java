package com.alvaza.recorder.api;

import com.alvaza.models.BlendEffectObject;

/**
 * Stand-in for the recorder's handle on a BlendEffectObject that it composes over the camera (the
 * compositor is a device); it holds the object.
 */
public class RecorderBlendEffectCtrl {
    private final BlendEffectObject object;

    public RecorderBlendEffectCtrl(BlendEffectObject object) {
        this.object = object;
    }

    public BlendEffectObject get() {
        return object;
    }
}
