/*
 * Holds an MV's id, name and folder, filled through the protected fields, plus start and end times
 * a caller can change.
 */
package com.alvaza.models;

/**
 * A registered MV (template pack): its id, name, unpacked folder and its start/end in seconds.
 */
public class MVInfo {
    protected int id;
    protected String name;
    protected String path;
    /**
     * Both are 0 until set.
     */
    private float start, end;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }
}
