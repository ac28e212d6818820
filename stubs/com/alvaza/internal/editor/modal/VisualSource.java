package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a visual whose picture the SDK generates (a text label): its kind, timeline, filters,
 * keyframes and rotation centre, and the change tracker the label's setters report to.
 */
public abstract class VisualSource extends VisualM {
    protected final EditorModel editorModel = new EditorModel(null);
    private static int stamp;
    private int type;
    private int timelineStart, timelineEnd;
    private List<EffectParams> filters = new ArrayList<>();
    private List keyFrames = new ArrayList();
    private boolean rebuildBitmap;
    private final PointF rotationCenter = new PointF(.5f, .5f);
    private int videoWidth, videoHeight;
    private EnhanceVideoEditor owner;

    public void setType(int type) {
        this.type = type;
    }

    /** Sets (or clears) the hidden-from-export and locked flags. */
    public void setFlags(boolean first, boolean second) {
        if (first) setFlag(1L << 24); else clearFlag(1L << 24);
        if (second) setFlag(1L << 25); else clearFlag(1L << 25);
    }

    /** A new number for each call, so that two pushes of the same data differ. */
    protected static synchronized int nextStamp(int base) {
        return base + ++stamp;
    }

    /** The rect as four 16-bit fixed-point fractions (1/1000). */
    protected static long encodeRect(RectF rect) {
        return packRect(new Rect(Math.round(rect.left * 1000), Math.round(rect.top * 1000), Math.round(rect.right), Math.round(rect.bottom)));
    }

    public void setTimeline(int start, int end) {
        timelineStart = start;
        timelineEnd = end;
        setTiming(start, end, 0);
    }

    public int getTimelineStart() {
        return timelineStart;
    }

    public int getTimelineEnd() {
        return timelineEnd;
    }

    public void setFilterList(List<EffectParams> filters) {
        this.filters = filters == null ? new ArrayList<EffectParams>() : filters;
        editorModel.notifyChange(2L);
    }

    public void setFilters(ArrayList<EffectParams> filters) {
        setFilterList(filters);
    }

    public List<EffectParams> getFilters() {
        return filters;
    }

    public void setRebuildBitmap(boolean rebuild) {
        rebuildBitmap = rebuild;
    }

    /** Turns about (x, y) px of a frame of width x height... given as the centre point. */
    public void setRotationCenter(int width, int height, PointF center) {
        rotationCenter.set(width == 0 ? .5f : center.x / width, height == 0 ? .5f : center.y / height);
    }

    public VisualSource setKeyFrames(List keyFrames) {
        this.keyFrames = keyFrames == null ? new ArrayList() : keyFrames;
        return this;
    }

    public void setEditor(int videoWidth, int videoHeight, EnhanceVideoEditor owner) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.owner = owner;
    }

    public abstract boolean addMediaFilePath(long id, String path);

    public abstract boolean setTimeRange(int start, int end);

    public abstract void enableRepeat(boolean enable);

    public abstract void markDirty();

    public abstract void setClipRectangle(Rect startClipRect, Rect endClipRect);

    public abstract void setShowRectangle(Rect startShowRect, Rect endShowRect);

    public abstract void setShowRectangle(RectF startShowRect, RectF endShowRect);

    public abstract void setIntrinsicSize(int width, int height);

    public void reset() {
        owner = null;
        keyFrames = new ArrayList();
    }

    public EditorModel release(boolean clear) {
        if (clear) {
            filters = new ArrayList<>();
        }
        super.release();
        return editorModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeInt(timelineStart);
        dest.writeInt(timelineEnd);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        type = source.readInt();
        timelineStart = source.readInt();
        timelineEnd = source.readInt();
    }
}
