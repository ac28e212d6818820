/*
 * Session state for a single image. bind stores the image view and playback view and registers
 * this bridge for status updates. The image holds exactly one scene, which setScene replaces.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.internal.TrackState;

import java.util.List;

public class ImageBridge extends BaseBridge {
    private VirtualImageView imageView;
    private CustomDrawM customDraw;


    public ImageBridge(VirtualImage bridge, TrackState trackState) {
        super(trackState,bridge);
    }


    public synchronized void bind(VirtualImageView v, EnhancePlaybackView videoEditor) {
        this.imageView = v;
        this.playbackView = videoEditor;
        if (playbackView != null) {
            // Registration is skipped when videoEditor is null, and the previous playbackView is
            // overwritten either way.
            playbackView.setMediaObjectStatusUpdatedListener(this);
        }
    }





    @Override
    public PlaybackBridge getPlaybackBridge() {
        // Assumes the view's ext view is an ImageSceneBridge; returns null before bind.
        return imageView != null ? (ImageSceneBridge) imageView.getExtVirtualView() : null;
    }


    /**
     * The image's one scene replaces any scene set before.
     */
    public void setScene(Scene scene) {
        // Clears the list without recycling the old scenes' media, unlike clearAll.
        scenes.clear();
        addScene(scene);
    }

    public void setCustomDraw(CustomDrawM m) {
        customDraw = m;
    }



    @Override
    public MusicReverbConfig getMusicConfig() {
        return musicConfig;
    }

    @Override
    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }
}
