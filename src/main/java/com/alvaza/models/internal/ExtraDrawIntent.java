/*
 * Carries one extra-draw request: setup binds a model and its frame and clears the result, the
 * drawer then fills result, and the caller sets time itself.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

/** One extra-draw request for a model's frame at a time (ms); result is what was drawn (0 none). */
public class ExtraDrawIntent {
    public long time;
    public long result;
    private M model;
    private ExtraDrawFrame frame;

    public void setup(M model, ExtraDrawFrame frame) {
        this.model = model;
        this.frame = frame;
        // Cleared here so that a request set up again does not keep the previous draw's result.
        result = 0;
    }

    public M getModel() {
        return model;
    }

    public ExtraDrawFrame getFrame() {
        return frame;
    }
}
