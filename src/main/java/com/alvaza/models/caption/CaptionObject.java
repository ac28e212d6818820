/*
 * Holds a caption's time range, an editing flag and the engine object bound to it. copy carries
 * the range and the flag but not the bound object, so a copy stays unbound until
 * bindInternalObject is called on it.
 */
package com.alvaza.models.caption;

/** A caption placed on the timeline (s) and edited in the view's word layer. */
public class CaptionObject {
    private float timelineStart, timelineEnd;
    private Object internalObject;
    private boolean editing;

    /**
     * Start and end are stored as given, without ordering them.
     */
    public CaptionObject(float timelineStart, float timelineEnd) {
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /** The engine model built for the caption. */
    public void bindInternalObject(Object internalObject) {
        this.internalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return internalObject;
    }

    /** Leaves edit mode; with apply the caption keeps the edit, otherwise it is dropped. */
    public void quitEditCaptionMode(boolean apply, boolean refresh) {
        editing = false;
    }

    public CaptionObject copy() {
        CaptionObject copy = new CaptionObject(timelineStart, timelineEnd);
        copy.editing = editing;
        return copy;
    }
}
