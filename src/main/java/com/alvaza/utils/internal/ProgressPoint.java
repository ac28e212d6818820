/*
 * An immutable record of one layer's start, end, lookup id and content. It holds either a media
 * object or a path, never both, because each public constructor passes null for the other.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.LayerInfoImpl;

/**
 * One layer of an AE fragment on the fragment's own time (seconds), with what fills it: the
 * user's media or a file path. The player's resource loader looks the content up by refId.
 */
public class ProgressPoint {
    private final float startTime;
    private final float endTime;
    private final String refId;
    private final String path;
    private final MediaObject mediaObject;

    /**
     * A media-filled layer; getPath returns null.
     */
    public ProgressPoint(float startTime, float endTime, String refId, MediaObject mediaObject, LayerInfoImpl layerInfo) {
        this(startTime, endTime, refId, null, mediaObject);
    }

    /**
     * A file-filled layer; getMediaObject returns null.
     */
    public ProgressPoint(float startTime, float endTime, String refId, String path, LayerInfoImpl layerInfo) {
        this(startTime, endTime, refId, path, (MediaObject) null);
    }

    /**
     * All fields are final and set once here, so a point never changes after construction.
     */
    private ProgressPoint(float startTime, float endTime, String refId, String path, MediaObject mediaObject) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.refId = refId;
        this.path = path;
        this.mediaObject = mediaObject;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public String getRefId() {
        return refId;
    }

    public String getPath() {
        return path;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}
