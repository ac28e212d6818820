/*
 * Adds the usable start and end, in milliseconds, to an MV's content. MVManager.parse fills both
 * from config.json, using 0 when a value is absent.
 */
package com.alvaza.models.mv;

/** A parsed MV: its content plus the start and end (ms) of its usable part. */
public class MVDescriptor extends MVInfo {
    private int start, end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
