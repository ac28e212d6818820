/*
 * Builds the label-changed broadcast. Its action is unique per label object, so a receiver filters
 * on getAction(label) to hear only that label.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;

/** The broadcast that a label (caption text) changed on the engine side; its action names the label. */
public class LabelStatusUpdatedIntent extends Intent {

    public static String getAction(M label) {
        // Uses the identity hash rather than equals or hashCode, so two equal labels still get
        // different actions.
        return "com.alvaza.label.status." + System.identityHashCode(label);
    }

    public void setModel(M model) {
        setAction(getAction(model));
    }
}
