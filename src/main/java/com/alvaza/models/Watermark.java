/*
 * Holds one watermark's picture path, placement and time range. A non-null show rect decides the
 * placement, and setGravity clears it so that gravity and offsets apply again.
 */
package com.alvaza.models;

import android.graphics.RectF;

/**
 * A picture drawn over the output: placed either by gravity with x/y offsets (px) or by a show
 * rect (fractions of the frame), between a start and an end time (s; an end of 0 or less means to
 * the end).
 */
public class Watermark {

    private final String path;
    private int gravity;
    private int xAdj;
    private int yAdj;
    /**
     * Null means placement by gravity.
     */
    private RectF showRect;
    private float startTime;
    private float endTime;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        showRect = null;
    }

    public int getXAdj() {
        return xAdj;
    }

    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }

    /**
     * @return the show rect, or null when the watermark is placed by gravity
     */
    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        // Keeps its own copy, so later edits to the caller's rect do not move the watermark;
        // passing null returns to gravity placement.
        this.showRect = showRect == null ? null : new RectF(showRect);
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
