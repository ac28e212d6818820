package com.alvaza.internal.editor.modal;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a group of visuals shown together (a scene, a caption's pictures), with a tag and timeline. */
public class MGroup extends VisualM {
    private static long nextHandle = 1;
    public final long m_lNativeHandle;
    private final List<VisualM> children = new ArrayList<>();
    private String tag;
    private VisualM source;
    private boolean split, single, multiTimeline, customDraw, redraw;

    public MGroup() {
        synchronized (MGroup.class) {
            m_lNativeHandle = nextHandle++;
        }
    }

    public MGroup(VisualM source) {
        this();
        this.source = source;
    }

    public void addChild(VisualM child) {
        insertBefore(child, null);
    }

    public void bindImage(VisualM image) {
        addChild(image);
    }

    /** Inserts before the given child, or at the end when it is null or not a child. */
    public void insertBefore(VisualM child, VisualM before) {
        children.remove(child);
        int at = before == null ? -1 : children.indexOf(before);
        if (at < 0) {
            children.add(child);
        } else {
            children.add(at, child);
        }
    }

    public void remove(VisualM child) {
        children.remove(child);
    }

    public VisualM getItem(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getChildCount() {
        return children.size();
    }

    public void prepare(boolean full) {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public void setSplit(boolean split) {
        this.split = split;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setMultiTimeline(boolean multiTimeline) {
        this.multiTimeline = multiTimeline;
    }

    public void enableCustomDraw(boolean enable) {
        customDraw = enable;
    }

    public void enableRedraw(boolean enable) {
        redraw = enable;
    }

    @Override
    public void release() {
        children.clear();
        super.release();
    }
}
