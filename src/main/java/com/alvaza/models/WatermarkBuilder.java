/*
 * Gathers the settings for a watermark drawn from a view through chained setters that each return
 * this builder. gravityMode records which placement was set last: setGravity turns it on and
 * setShowRect turns it off, but neither clears the other mode's values. Before either call the
 * mode is off and the rect is null.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/**
 * A watermark drawn from a view: the view is rendered to the picture file at path, then placed by
 * gravity with x/y offsets or by a show rect, between a start and end time (s).
 */
public class WatermarkBuilder {
    private final View view;
    private final String path;
    private boolean gravityMode;
    private int gravity, xAdj, yAdj;
    private RectF showRect;
    private float startTime, endTime;

    public WatermarkBuilder(View view, String path) {
        this.view = view;
        this.path = path;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public WatermarkBuilder setGravity(int gravity, int xAdj, int yAdj) {
        gravityMode = true;
        this.gravity = gravity;
        this.xAdj = xAdj;
        this.yAdj = yAdj;
        return this;
    }

    public WatermarkBuilder setShowRect(RectF showRect) {
        gravityMode = false;
        // The rect is kept as passed, not copied, so changes the caller makes to it afterwards are
        // seen through getShowRect.
        this.showRect = showRect;
        return this;
    }

    public WatermarkBuilder setTimeRange(float startTime, float endTime) {
        this.startTime = startTime;
        // Both times are stored as given; a start after the end is neither swapped nor refused.
        this.endTime = endTime;
        return this;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
