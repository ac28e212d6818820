/*
 * Builds and fills the group that shows an image scene on the playback view. createGroup gathers
 * visuals through virtualImage.helper, takes the first one, and passes it to fillGroup. fillGroup
 * binds the scene's image, inserts a background-color object ahead of the group's first item, and
 * prepares the group. setVirtualImage must be called first, and the virtual image's ext virtual
 * must be an ImageBridge.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSceneBridge extends PlaybackBridge {
    private String tag = "ExtVirtualImageView";
    private VirtualImage virtualImage;
    private final EnhancePlaybackView playbackView;

    public ImageSceneBridge(VirtualImageView imageView, EnhancePlaybackView viewEditor) {
        super(viewEditor);
        playbackView = viewEditor;
    }

    /**
     * Shows the view's background picture under everything else.
     */
    public void addBackgroundObject(ImageObject background) {
        playbackView.addBackgroundVisual(background);
    }

    public void setVirtualImage(VirtualImage virtualImage) {
        this.virtualImage = virtualImage;
    }

    @Override
    public MGroup createGroup(Scene scene, int index, boolean isDarkness) {
        // Returns null when the scene or virtualImage is missing; otherwise collectVisuals must
        // yield at least one MGroup.
        if (scene == null || virtualImage == null) {
            // Before setVirtualImage is called, every createGroup returns null.
            return null;
        }
        List<VisualM> mList = new ArrayList<>();
        this.virtualImage.helper.collectVisuals(scene, 0, false, false, 0, mList);

        MGroup vm = (MGroup) mList.get(0);
        fillGroup(scene, vm, isDarkness);
        return vm;
    }

    @Override
    public void fillGroup(Scene scene, MGroup group, boolean isDarkness) {
        if (group == null) return;
        // The scene duration is passed through MiscUtils.s2ms and used as the end of the
        // background object.
        int sceneDuration = MiscUtils.s2ms(scene.getDuration());
        ExtScene extScene = scene.getExtScene();
        /***bindImage**/
        ImageObject imageObject = extScene.getBindImageObject();
        if (imageObject != null) group.bindImage(imageObject);
        /***createBGColorImageObject**/
        ImageObject vmInColor = extScene.createBGColorImageObject(scene,
                false, false, 0, sceneDuration, extScene.getSceneRect(),scene.getPermutationMode(),
                ((ImageBridge) virtualImage.getExtVirtual()).getVideoObjects(),
                virtualImage.getExtVirtual().getMusicConfig());
        // Inserted ahead of item 0, so it comes before every existing item in the group.
        if (vmInColor != null) group.insertBefore(vmInColor, group.getItem(0));

        group.prepare(isDarkness);
        // The bound image object is released only after prepare has run.
        if (imageObject != null) imageObject.release();
    }
}
