/*
 * Session state for a video. It adds groups created by custom draw during playback, and mix
 * factors for scenes and video objects. bind sets the views and registers this bridge for status
 * updates. Groups added with addGroup are rendered at once and can later be removed by their
 * native handle.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.TrackState;

import java.util.ArrayList;
import java.util.List;

public class VideoBridge extends BaseBridge {

    private VirtualVideoView videoView;
    private CustomDrawM customDraw;
    /**
     * Holds only groups passed to addGroup; removeGroup releases them.
     */
    private final List<MGroup> groups = new ArrayList<>();


    public VideoBridge(VirtualVideo bridge, TrackState trackState) {
        super(trackState,bridge);
    }



    public synchronized void bind(VirtualVideoView v, EnhancePlaybackView videoEditor) {
        this.videoView = v;
        this.playbackView = videoEditor;
        if (playbackView != null) {
            playbackView.setMediaObjectStatusUpdatedListener(this);
        }
    }

    @Override
    public PlaybackBridge getPlaybackBridge() {
        return videoView != null ? (VideoSceneBridge) videoView.getExtVirtualView() : null;
    }

    public void setCustomDraw(CustomDrawM m) {
        customDraw = m;
    }

    public void applyCustomDraw(MGroup vm) {
        // Does nothing unless the playback view, the custom draw and the group are all present.
        if (playbackView != null && customDraw != null && vm != null) {
            vm.enableCustomDraw(true);
            vm.enableRedraw(true);
            playbackView.applyCustomDraw(vm, customDraw,false, true);
        }
    }
    /**
     * Shows a group that a custom draw adds while playing.
     */
    public void addGroup(MGroup group) {
        groups.add(group);
        renderGroup(group);
    }

    public void removeGroup(int groupId) {
        // Iterates backwards so removing an entry does not skip the next one, and every group
        // whose handle matches is removed.
        for (int i = groups.size() - 1; i >= 0; i--) {
            // The handle is cast to int before it is compared with groupId.
            if ((int) groups.get(i).m_lNativeHandle == groupId) {
                MGroup group = groups.remove(i);
                if (playbackView != null) {
                    playbackView.removeVisual(group);
                }
                group.release();
            }
        }
    }

    public void renderGroup(MGroup mGroup) {
        if (playbackView != null && mGroup != null) {
            playbackView.updateVisual(mGroup, true);
        }
    }


    public void setVideoMix(String path, int mix) {
        // path must not be null, and every video object with that path gets the new mix.
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject vo = videoObjects.get(i);
            if (path.equals(vo.getPath())) {
                vo.setMixFactor(mix);
            }
        }
    }

    /**
     * @note 调节视频混合因子。
     * @see MediaObject#setMixFactor(int)
     */
    public void setAllMixFactor(int factor) {
        // Null scenes are skipped, and setters run only when the value actually differs.
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            if (scene == null) continue;
            List<MediaObject> mediaList = scene.getAllMedia();
            if (mediaList.size() == 0) {
                continue;
            }
            for (int j = 0, len = mediaList.size(); j < len; j++) {
                MediaObject mediaObject = mediaList.get(j);
                if (mediaObject.getMixFactor() != factor) {
                    mediaObject.setMixFactor(factor);
                }
            }
        }
        // Video objects get the same factor as the media.
        for (int i = 0; i < videoObjects.size(); i++) {
            VideoObject vo = videoObjects.get(i);
            if (vo.getMixFactor() != factor) {
                vo.setMixFactor(factor);
            }
        }

    }

}
