package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.internal.EffectResource;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a picture (or the base of a clip) with its trim, place on the timeline and placement. */
public class ImageObject extends VisualM {
    private int trimStart, trimEnd;
    private int showAngle;
    private boolean internal;
    private int color;
    private List<AnimationEffects> animations = new ArrayList<>();
    private List<EffectResource> effects = new ArrayList<>();

    public ImageObject(String path, int durationMs, int width, int height) {
        setMediaPath(path);
        setSize(width, height);
        trimEnd = durationMs;
        setTiming(0, durationMs, 0);
    }

    public String getPath() {
        return getMediaPath();
    }

    /** A plain colour (ARGB) the picture is filled with; 0 for none. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setTrimRange(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTimelineRange(int start, int end) {
        setTiming(start, end, 0);
    }

    public int getTimelineStart() {
        return Math.max(0, getTimingStart());
    }

    public int getTimelineEnd() {
        return Math.max(0, getTimingEnd());
    }

    /** Crop (px of the source) and the place in the frame (fractions). */
    public void setClipRects(Rect clip, Rect show) {
        setOutputRects(clip, show);
    }

    public void setShowRect(RectF show) {
        setDisplayRects(null, show);
    }

    public void setShowAngle(int angle) {
        showAngle = angle;
        setRotation(angle);
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isInternal() {
        return internal;
    }

    @Override
    public void setGroup(MGroup group) {
        super.setGroup(group);
    }

    /** The stand-in keeps the group as set; the engine binds it to the media here. */
    public void commitGroup() {
    }

    /** The id of the group this object is shown in (0 for none). */
    public int getGroupId() {
        return getGroup() == null ? 0 : (int) getGroup().m_lNativeHandle;
    }

    /** The stand-in decodes nothing, so a source can be shown several times at once. */
    public boolean isSingleInstance() {
        return false;
    }

    /** A new object of the same media and size (its trim, place and timeline are set anew). */
    public ImageObject cloneImageObject() {
        return new ImageObject(getPath(), trimEnd, getWidth(), getHeight());
    }

    public List<AnimationEffects> getAnimations() {
        return animations;
    }

    public void setAnimations(List<AnimationEffects> animations) {
        this.animations = animations == null ? new ArrayList<AnimationEffects>() : animations;
    }

    /** The effects over this media's time on the timeline (set by the build). */
    public List<EffectResource> getEffects() {
        return effects;
    }

    public void bindEffects(List<EffectResource> effects) {
        this.effects = effects == null ? new ArrayList<EffectResource>() : effects;
    }

    /** Marks the model changed so that the engine reads it again. */
    public void refreshState() {
        updater.markDirty(1L);
    }

    /** Drops what the engine built for the media; the model stays usable. */
    public void recycle() {
        animations.clear();
    }
}
