package com.alvaza.utils.internal;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.utils.internal.bridge.PlaybackBridge;

/**
 * Lays a virtual's visuals, effects and audio out on one timeline, for the export editor or for a
 * view's playback bridge. A view's timeline is compact: caption pieces are not counted.
 */
public class TimelineBuilder {
    private final EnhanceVideoEditor editor;
    private final PlaybackBridge bridge;

    public TimelineBuilder(EnhanceVideoEditor editor) {
        this.editor = editor;
        this.bridge = null;
    }

    public TimelineBuilder(PlaybackBridge bridge) {
        this.editor = null;
        this.bridge = bridge;
    }

    public boolean isCompact() {
        return bridge != null;
    }
}
