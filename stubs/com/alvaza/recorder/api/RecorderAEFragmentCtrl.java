package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;

/**
 * Stand-in for the recorder's handle on an animation fragment played over the camera (the
 * compositor is a device); it holds the fragment and its parameters.
 */
public class RecorderAEFragmentCtrl {
    private final AEFragmentInfo info;
    private final Parameters parameters;

    public RecorderAEFragmentCtrl(AEFragmentInfo info, Parameters parameters) {
        this.info = info;
        this.parameters = parameters != null ? parameters : new Parameters();
    }

    public AEFragmentInfo getInfo() {
        return info;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * How the fragment plays: null parameters mean these defaults.
     */
    public static class Parameters {
    }
}
