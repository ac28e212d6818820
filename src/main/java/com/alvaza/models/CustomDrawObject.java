package com.alvaza.models;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.utils.internal.GroupFactory;
import com.alvaza.utils.internal.bridge.VideoBridge;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomDrawObject {
    private String tag = "CustomDrawObject";

    /**
     * Fixed at construction; every group built by toGroup uses this start and duration.
     */
    private final float duration;
    private final float timelineFrom;
    private List<MediaObject> mediaList;

    private List<MGroup> mGroupList;
    private List<AudioObject> originalAudios;
    private BaseVirtual.Size canvasSize;
    private List<MediaObject> addedMedia;
    private VideoBridge bridge;

    private CanvasObject canvasObject;

    /**
     * Starts at time 0 on the timeline.
     */
    public CustomDrawObject(float duration) {
        this(0, duration);
    }

    public CustomDrawObject(float start, float duration) {
        this.duration = duration;
        this.timelineFrom = start;
        mediaList = new ArrayList<>();

        originalAudios = new ArrayList<>();
        mGroupList = new ArrayList<>();
        addedMedia = new ArrayList<>();
    }

    /**
     * Leaves all lists null, so the list-based methods and getters must not be used after this.
     */
    public void recycle() {
        if (mGroupList != null) {
            mGroupList.clear();
            mGroupList = null;
        }
        if (originalAudios != null) {
            originalAudios.clear();
            originalAudios = null;
        }
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
        if (addedMedia != null) {
            addedMedia.clear();
            addedMedia = null;
        }
        bridge = null;
    }

    /**
     * Copies the entries into the owned list; a null or empty argument just clears it.
     */
    public void setMediaList(List<MediaObject> list) {
        mediaList.clear();
        if (list != null && list.size() > 0) {
            mediaList.addAll(list);
        }
    }

    public void addMediaObject(MediaObject object) {
        if (object != null) {
            MGroup mGroup = toGroup(object);
            bridge.addGroup(mGroup);
            addedMedia.add(object);
        }
    }

    /**
     * Removes the group by the id held in the object's internal model and then drops it from the
     * added list.
     */
    public void remove(MediaObject object) {
        if (object != null) {
            int groupId = object.getInternalObj().getGroupId();
            bridge.removeGroup(groupId);
            addedMedia.remove(object);
        }
    }

    /**
     * Removing and then re-adding rebuilds the group from the object's current state.
     */
    public void update(MediaObject object) {
        if (object != null) {
            remove(object);
            addMediaObject(object);
        }
    }

    /**
     * Skips a null group, so a media item that the factory cannot convert simply gets no entry.
     */
    private void addGroup(MediaObject object) {
        MGroup mGlist = toGroup(object);
        if (mGlist != null) {
            mGroupList.add(mGlist);
        }
    }

    /**
     * Passes originalAudios to the factory along with the timing and canvas size for every
     * conversion.
     */
    private MGroup toGroup(MediaObject mediaObject) {
        return GroupFactory.createGroup(timelineFrom, duration,
                mediaObject, canvasSize, originalAudios);
    }

    /**
     * Clears both derived lists before converting, so repeated calls do not duplicate groups or
     * audio.
     */
    public void fixMediaList(BaseVirtual.Size size) {
        this.canvasSize = size;
        mGroupList.clear();
        originalAudios.clear();
        for (int count = mediaList.size(), i = 0; i < count; i++) {
            addGroup(mediaList.get(i));
        }
    }

    public abstract void draw(CanvasObject canvasObject, float time);

    public List<MGroup> getMGroupList() {
        return mGroupList;
    }

    public List<AudioObject> getOriginalAudios() {
        return originalAudios;
    }

    public float getDuration() {
        return duration;
    }


    public float getTimelineFrom() {
        return timelineFrom;
    }


    /**
     * For example, start 2 and duration 3 give 5.
     */
    public float getTimelineTo() {
        return timelineFrom + duration;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    /**
     * The internal object must be a VideoBridge, or the cast throws ClassCastException.
     */
    public void bindCanvasObjectInternal(CanvasObject canvasObject, Object internal) {
        this.canvasObject = canvasObject;
        this.bridge = (VideoBridge) internal;
    }

    public abstract CustomDrawObject copy();
}
