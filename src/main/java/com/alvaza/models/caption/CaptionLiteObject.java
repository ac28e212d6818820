/*
 * Describes one picture caption and lets it be copied or moved into a draft folder. copy
 * round-trips the object through a Parcel, so writeToParcel and the Parcel constructor must list
 * the same fields in the same order. Fields left out of the Parcel (blend parameters, filter,
 * animations and animation objects) are copied by hand afterwards, and the bound engine object is
 * not carried over. moveToDraft first copies the picture file, then copies this object with the
 * new path.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.IdGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A picture caption (sticker, mosaic piece): the picture or timed frame pictures, its place in the
 * frame (fractions) and angle, its timeline (s), nine-patch stretch, animations and a filter.
 */
public class CaptionLiteObject implements Parcelable {
    private final int id;
    private String path;
    private int width, height;
    /**
     * Kept in insertion order, not time order; adding a second picture at the same time replaces
     * the first one but keeps its position.
     */
    private final Map<Float, String> frames = new LinkedHashMap<>();
    private RectF showRectF = new RectF();
    private int angle;
    private float timelineStart, timelineEnd;
    private RectF ninePatch = new RectF();
    private float ninePatchX, ninePatchY;
    private boolean appliedByMask;
    private CaptionAnimation captionAnimation;
    private List<AnimationObject> animationObjects;
    /**
     * Keyed by animation kind; each value is {animId, duration, cycle}, with the id stored as a
     * float.
     */
    private final Map<Integer, float[]> animations = new LinkedHashMap<>();
    private VisualFilterConfig filter;
    /**
     * Transient and left out of the Parcel, so copies start with no engine object bound.
     */
    private transient Object internalObject;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private transient BlendParameters blendParameters;

    public CaptionLiteObject(String path, int width, int height) {
        // The delegated constructor still decodes the picture's bounds from path, and they are
        // then replaced by the given width and height; the id is 0.
        this(0, path);
        this.width = width;
        this.height = height;
    }

    /** A caption from a picture file; its size is read from the file. */
    public CaptionLiteObject(int id, String path) {
        this.id = id;
        this.path = path;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the file header is read, so no bitmap is allocated. When decoding fails the out
        // sizes are -1, which the max calls turn into 0.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        width = Math.max(0, o.outWidth);
        height = Math.max(0, o.outHeight);
    }

    /** A caption from a picture file, with an id of its own. */
    public CaptionLiteObject(Context context, String path) {
        this(IdGenerator.generate(), path);
    }

    public void setFlipType(FlipType flipType) {
        // Null becomes FLIP_TYPE_NONE, so writeToParcel can always take the ordinal.
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
    }

    /** How the picture blends with what lies under it (null: drawn over it). */
    public void setBlendParameters(BlendParameters blendParameters) {
        this.blendParameters = blendParameters;
    }

    public String getPath() {
        return path;
    }

    /** Adds a frame picture shown from time (s). */
    public void addMediaFilePath(float time, String framePath) {
        frames.put(time, framePath);
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        // Stored as a copy and never null; a null argument gives an empty rect.
        showRectF = rectF == null ? new RectF() : new RectF(rectF);
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setTimelineRange(float start, float end) {
        // Reversed bounds are swapped, so (5, 2) gives a range from 2 to 5 s.
        timelineStart = Math.min(start, end);
        timelineEnd = Math.max(start, end);
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setNinePatch(RectF rect, float x, float y) {
        ninePatch = rect == null ? new RectF() : new RectF(rect);
        ninePatchX = x;
        ninePatchY = y;
    }

    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    public void setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
    }

    public void setCaptionAnimation(CaptionAnimation animation) {
        captionAnimation = animation;
    }

    public void setAnimationObjects(List<AnimationObject> objects) {
        animationObjects = objects == null ? null : new ArrayList<>(objects);
    }

    /** Sets the animation of a kind (in, out, loop): its id, length and cycle (s). */
    public void setAnimation(Integer kind, int animId, float duration, float cycle) {
        // Setting a kind again replaces its earlier entry; animId 7, duration 0.5 and cycle 2 are
        // stored as {7f, 0.5f, 2f}.
        animations.put(kind, new float[]{animId, duration, cycle});
    }

    /** A null filter is refused. */
    public void changeFilter(VisualFilterConfig filter) throws InvalidArgumentException {
        if (filter == null) {
            throw new InvalidArgumentException("filter is null");
        }
        this.filter = filter;
    }

    public void bindInternalObject(Object internalObject) {
        this.internalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return internalObject;
    }

    /** A copy whose picture is copied into the folder; null when the copy fails. */
    public CaptionLiteObject moveToDraft(String folder) {
        File source = new File(path);
        File target = new File(folder, source.getName());
        // When source and target are the same file nothing is copied. Otherwise a failed copy
        // returns null and this object stays unchanged.
        if (!target.getAbsolutePath().equals(source.getAbsolutePath()) && !FileUtils.syncCopyFile(source, target, null)) {
            return null;
        }
        CaptionLiteObject copy = copy();
        // path is not final, so the copy can be pointed at the new file after the Parcel round
        // trip.
        copy.path = target.getAbsolutePath();
        return copy;
    }

    public CaptionLiteObject copy() {
        Parcel p = Parcel.obtain();
        try {
            writeToParcel(p, 0);
            // The Parcel must be rewound before reading, or the constructor would start reading at
            // the end of the written data.
            p.setDataPosition(0);
            CaptionLiteObject copy = new CaptionLiteObject(p);
            // These fields are not in the Parcel. blendParameters and filter are shared with the
            // original, while animations and animationObjects get new containers that hold the
            // same arrays and elements.
            copy.blendParameters = blendParameters;
            copy.filter = filter;
            copy.animations.putAll(animations);
            copy.animationObjects = animationObjects == null ? null : new ArrayList<>(animationObjects);
            return copy;
        } finally {
            // Returns the Parcel to its pool even when reading throws.
            p.recycle();
        }
    }

    protected CaptionLiteObject(Parcel in) {
        id = in.readInt();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        // The frame count comes first, then each time and path pair, in the same order
        // writeToParcel uses.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            frames.put(in.readFloat(), in.readString());
        }
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        angle = in.readInt();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        ninePatch = in.readParcelable(RectF.class.getClassLoader());
        ninePatchX = in.readFloat();
        ninePatchY = in.readFloat();
        appliedByMask = in.readByte() != 0;
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        // flipType travels as its enum ordinal, so reordering FlipType's constants changes what
        // stored parcels read back as.
        flipType = FlipType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frames.size());
        for (Map.Entry<Float, String> e : frames.entrySet()) {
            dest.writeFloat(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeParcelable(showRectF, flags);
        dest.writeInt(angle);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeParcelable(ninePatch, flags);
        dest.writeFloat(ninePatchX);
        dest.writeFloat(ninePatchY);
        dest.writeByte((byte) (appliedByMask ? 1 : 0));
        // captionAnimation may be null; writeParcelable then writes a null marker, and
        // readParcelable gives null back.
        dest.writeParcelable(captionAnimation, flags);
        dest.writeInt(flipType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
}
