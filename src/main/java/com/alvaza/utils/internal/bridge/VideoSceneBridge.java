/*
 * Builds and fills the group that shows a video scene on the playback view, in the same steps as
 * for images. createGroup takes the first visual gathered by virtualVideo.helper and fills it. The
 * background-color object is built from the VideoBridge's video objects and music config.
 * setVirtualVideo must be called before createGroup.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSceneBridge extends PlaybackBridge {
    private String tag = "ExtVirtualVideoView";
    private VirtualVideo virtualVideo;

    public VideoSceneBridge(VirtualVideoView videoView, EnhancePlaybackView viewEditor) {
        super(viewEditor);
    }

    public void setVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }

    @Override
    public MGroup createGroup(Scene scene, int index, boolean isDarkness) {
        if (scene == null || virtualVideo == null) {
            // Before setVirtualVideo is called, every createGroup returns null.
            return null;
        }
        List<VisualM> mList = new ArrayList<>();
        // A null scene or virtualVideo has already returned null above.
        if (scene != null) {
            this.virtualVideo.helper.collectVisuals(scene, 0, false, false,0, mList);
        }
        // Expects collectVisuals to add at least one entry, with an MGroup first.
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
        if (imageObject != null) {
            group.bindImage(imageObject);
        }
        /***createBGColorImageObject**/
        ImageObject vmInColor = extScene.createBGColorImageObject(scene,
                false, false, 0, sceneDuration, extScene.getSceneRect(),scene.getPermutationMode(),
                ((VideoBridge) virtualVideo.getExtVirtual()).getVideoObjects(),
                virtualVideo.getExtVirtual().getMusicConfig());
        if (vmInColor != null) {
            // Inserted ahead of the first item, before prepare runs.
            group.insertBefore(vmInColor, group.getItem(0));
        }
        group.prepare(isDarkness);
        if (imageObject != null) {
            // Released only after prepare.
            imageObject.release();
        }
    }
}
