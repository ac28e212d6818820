/*
 * Edits a playing virtual's scene list and its visual track together, keeping scene i and group i
 * in step. Insert and update build the group through the scene bridge before touching any list, so
 * a null group returns false with nothing changed. They then change both lists, show the new group
 * and refresh the view.
 */
package com.alvaza.utils.internal;

import com.alvaza.BaseVirtualView;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.bridge.BaseBridge;
import com.alvaza.utils.internal.bridge.PlaybackBridge;

import java.util.List;

/**
 * Changes the scenes of a virtual bound to a view while it plays: a scene's group is built by the
 * view's scene bridge and kept at the scene's place in the visual track, which the view shows again.
 */
public class SceneUpdater {
    private final BaseBridge bridge;
    private final BaseVirtualView<?> view;
    private final List<VisualM> track;
    private final PlaybackBridge sceneBridge;

    public SceneUpdater(BaseBridge bridge, BaseVirtualView<?> view, List<VisualM> track, PlaybackBridge sceneBridge) {
        this.bridge = bridge;
        this.view = view;
        this.track = track;
        this.sceneBridge = sceneBridge;
    }

    /** Inserts the scene at index (the end when out of range). */
    public boolean insertScene(Scene scene, int index, boolean replay) {
        MGroup group = sceneBridge.createGroup(scene, index, false);
        if (group == null) {
            return false;
        }
        // An out-of-range index appends: with three scenes, index 5 or -1 gives 3.
        int at = index < 0 || index > bridge.getScenes().size() ? bridge.getScenes().size() : index;
        bridge.getScenes().add(at, scene);
        // Capped at the track size so the add cannot throw when the track is shorter than the
        // scene list.
        track.add(Math.min(at, track.size()), group);
        sceneBridge.showVisual(group, false);
        view.refresh();
        return true;
    }

    /** Rebuilds the scene's group in place; false when the scene is not in the virtual. */
    public boolean updateScene(Scene scene, boolean replay) {
        int at = bridge.indexOfScene(scene);
        if (at < 0 || at >= track.size()) {
            return false;
        }
        MGroup group = sceneBridge.createGroup(scene, at, false);
        if (group == null) {
            return false;
        }
        // set returns the group it replaces, which is released once the new group is in place.
        track.set(at, group).release();
        sceneBridge.showVisual(group, false);
        view.refresh();
        return true;
    }

    public boolean removeScene(Scene scene, boolean refresh) {
        int at = bridge.indexOfScene(scene);
        if (at < 0) {
            return false;
        }
        // The scene leaves the bridge even when the track has no group at its index. The view
        // refreshes only when asked.
        bridge.removeScene(scene);
        if (at < track.size()) {
            track.remove(at).release();
        }
        if (refresh) {
            view.refresh();
        }
        return true;
    }
}
