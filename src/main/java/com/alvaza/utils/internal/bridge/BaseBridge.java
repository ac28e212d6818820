/*
 * Holds the shared state of an image or video session: scenes, video objects, a music reverb
 * config, and a CaptionHandler that receives every caption call. As the editor's listener, it
 * turns status updates and extra-draw callbacks into intents posted through IntentDispatcher, or
 * calls a global frame listener when no group is given. Subclasses provide the PlaybackBridge and
 * set playbackView when they bind. clearAll tears everything down in a fixed order.
 */
package com.alvaza.utils.internal.bridge;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.PreviewSurface;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.ExtraDrawBridge;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.internal.IntentDispatcher;
import com.alvaza.utils.internal.TrackState;
import com.alvaza.utils.internal.caption.CaptionHandler;
import com.alvaza.utils.internal.caption.CaptionHost;
import com.alvaza.utils.internal.caption.CaptionTarget;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBridge implements EnhanceVideoEditor.OnExtraDrawListener,EnhanceVideoEditor.OnStatusUpdatedListener {
    /**
     * Both intents are created on first use and then reused, so every post carries the same object
     * with new contents.
     */
    private LabelStatusUpdatedIntent statusIntent;
    private ExtraDrawIntent extraDrawIntent;
    private BaseVirtual virtual;
    private ExtraDrawFrameListener extraDrawListener;
    protected final MusicReverbConfig musicConfig;
    protected final List<VideoObject> videoObjects;
    protected final List<Scene> scenes;
    protected final CaptionHandler sceneBridge;
    protected EnhancePlaybackView playbackView;

    protected BaseBridge(TrackState trackState, BaseVirtual extVirtual) {
        this.virtual = extVirtual;
        scenes = new ArrayList<>();
        musicConfig = new MusicReverbConfig();
        videoObjects = new ArrayList<>();
        sceneBridge = new CaptionHandler(trackState);
    }

    public BaseVirtual getVirtual() {
        return virtual;
    }


    /**
     * Only the caption handler receives the rendition size.
     */
    public void setSize(BaseVirtual.Size renditionSize) {
        sceneBridge.setSize(renditionSize);
    }

    public abstract PlaybackBridge getPlaybackBridge();

    // scene content
    public List<Scene> getScenes() {
        // Returns the live list, so changes made by callers affect this bridge directly.
        return scenes;
    }

    public synchronized void addScene(Scene scene) {
        // Duplicates are not checked, so the same scene can be added twice.
        scenes.add(scene);
    }

    public int indexOfScene(Scene oldScene) {
        // Returns -1 both for null and for a scene that is not in the list.
        if (oldScene == null) return -1;
        int len = scenes.indexOf(oldScene);
        return len;
    }

    public void removeScene(Scene scene) {
        // Removes only the first occurrence.
        scenes.remove(scene);
    }

    /**
     * Video objects are released and music is reset first. Then each media's internal object is
     * recycled while the scenes are still listed, and only after that is the list emptied.
     */
    public void clearAll() {
        for (VideoObject v : videoObjects) {
            v.release();
        }
        videoObjects.clear();
        musicConfig.reset();

        for (Scene scene : scenes) {
            for (MediaObject m : scene.getAllMedia()) {
                m.getInternalObj().recycle();
            }
        }
        scenes.clear();
    }

    public MusicReverbConfig getMusicConfig() {
        return musicConfig;
    }

    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    public void applyFilters(List<VisualFilterConfig> list) throws InvalidArgumentException {
        // Every scene gets the same list. If a scene throws InvalidArgumentException, the loop
        // stops and the earlier scenes keep their new filters.
        int len = scenes.size();
        for (int i = 0; i < len; i++) {
            Scene s = scenes.get(i);
            s.changeFilterList(list);
        }
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        this.extraDrawListener = listener;
    }

    public void attachSurface(PreviewSurface editor) {
        if (editor != null) {
            editor.setExtraDrawListener(this);
            // The enabled flag is only set here, so a listener set afterwards takes effect only at
            // the next attachSurface call.
            editor.setExtraDrawEnabled(extraDrawListener != null);
        }
    }
    public void addCaption(PlaybackBridge extScene, CaptionObject caption, List<SEO> photoList, VisualM m) {
        sceneBridge.addCaption(extScene, caption, photoList, m);
    }
    public void addCaption(CaptionObject caption) {
        sceneBridge.addCaption(caption);
    }
    public void addLiteCaption(CaptionLiteObject lite) {
        // This overload passes false as the extra flag; the other caption methods forward their
        // arguments unchanged.
        sceneBridge.addLiteCaption(lite, false);
    }
    public void addLiteCaption(PlaybackBridge extScene, CaptionLiteObject lite, List<SEO> photoList, VisualM m) {
        sceneBridge.addLiteCaption(extScene, lite, photoList, m);
    }

    public void addExtCaption(CaptionTarget extScene, CaptionExtObject lite, List<CaptionSeo> paint, VisualM m, boolean paintFlipHorizontal) {
        sceneBridge.addExtCaption(extScene, lite, paint, m, paintFlipHorizontal);
    }
    public void addCaption(PlaybackBridge extScene, CaptionObject caption, List<SEO> photoList) {
        sceneBridge.addCaption(extScene, caption, photoList);
    }
    public void addExtCaption(CaptionHost extScene, CaptionExtObject caption, List<CaptionSeo> photoList) {
        sceneBridge.addExtCaption(extScene, caption, photoList);
    }
    public void addLiteCaption(PlaybackBridge extScene, CaptionLiteObject lite, List<SEO> paint) {
        sceneBridge.addLiteCaption(extScene, lite, paint);
    }
    public void unbindCaption(CaptionTarget target, CaptionExtObject caption, List<CaptionSeo> list) {
        sceneBridge.removeExtCaption(target, caption, list);
    }
    public void unbindCaption(PlaybackBridge target, CaptionObject caption, List<SEO> list) {
        // The binding is cleared even if nothing was bound or the overlay was not in the list.
        unbindSeo(target, caption.getBindInternalObject(), list);
        caption.bindInternalObject(null);
    }
    public void unbindCaption(PlaybackBridge target, CaptionLiteObject lite, List<SEO> list) {
        unbindSeo(target, lite.getBindInternalObject(), list);
        lite.bindInternalObject(null);
    }

    /** Takes the caption's overlay out of the list and off the view. */
    private void unbindSeo(PlaybackBridge target, Object seo, List<SEO> list) {
        // Only an SEO that was actually in the list is hidden and recycled; with a null target it
        // is only recycled.
        if (seo instanceof SEO && list.remove(seo)) {
            if (target != null) {
                target.hideVisual((SEO) seo);
            }
            ((SEO) seo).recycle();
        }
    }

    @Override
    public void onStatusUpdated(M mGroup) {
        if (mGroup != null) {
            // Null groups are ignored, so no intent is posted for them.
            if (statusIntent == null) {
                statusIntent = new LabelStatusUpdatedIntent();
            }
            statusIntent.setModel(mGroup);
            IntentDispatcher.getInstance().postLabelStatus(statusIntent);
        }
    }

    @Override
    public long onExtraDraw(EnhanceVideoEditor editor, M mGroup, long timeVE, ExtraDrawFrame f, Object textureResourceID) {
        if (mGroup != null) {
            if (extraDrawIntent == null) {
                extraDrawIntent = new ExtraDrawIntent();
            }
            // The bridge is attached once per frame object and reused on later callbacks.
            if (f.internalObj == null) {
                f.internalObj = new ExtraDrawBridge(editor);
            }
            extraDrawIntent.setup(mGroup, f);
            extraDrawIntent.time = timeVE;
            IntentDispatcher.getInstance().postExtraDraw(extraDrawIntent);
            // Returns whatever result the intent holds once it has been posted.
            return extraDrawIntent.result;
        } else if (extraDrawListener != null) { // global
            return extraDrawListener.onDrawFrame(f, timeVE, textureResourceID);
        } else {
            // Returns 0 when there is neither a group nor a global listener.
            return 0;
        }
    }

}
