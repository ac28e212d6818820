/*
 * Implemented by whatever renders the preview: callers show one visual or a main/active pair, then
 * call refresh to redraw.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.VisualM;

/** What shows visuals in a preview: one visual, a main/active pair, and a redraw. */
public interface PreviewHost {
    boolean showVisual(VisualM m, boolean noDarkness);

    boolean showVisuals(VisualM main, VisualM active, boolean withActive, boolean isDarkness);

    void refresh();
}
