/*
 * Holds the settings of a mask and converts them into named VisualM.EffectParams entries: center,
 * size, rotation angle, corner radius, feather, invert flag, edge size and color, an optional
 * four-point outline and an optional keyframe list. MaskObject.build() emits the current values
 * one per name, while KeyFrame.build(end) emits start/end pairs from two keyframes. Most setters
 * return this for chaining, and some of them normalise their input. Both classes write a marker
 * string and a version number ahead of their fields, so parcels without the marker or with a lower
 * version can still be read. MaskObject.copy() duplicates a mask through that parcel round trip.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual.SizeF;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class MaskObject implements Parcelable {

    /**
     * Identifier handed to the effect layer as params.maskId by build().
     */
    private int maskId;
    private String mediaPath;
    /**
     * Starts at (0, 0); getCenter returns this same object, so changing the returned point changes
     * the mask.
     */
    private PointF center = new PointF(0, 0);
    /**
     * Defaults to 1 by 1; build() sends it as a point and also derives distance as the larger of
     * width and height.
     */
    private SizeF size = new SizeF(1.f, 1.f);
    private float angle;
    private float cornerRadius;
    private float feather;
    private boolean invert;
    private String name;
    /**
     * Stays null until set or read from a version 4 or later parcel; getFrameList hands out this
     * same list rather than a copy.
     */
    private List<KeyFrame> frameList;
    private float distortion = 0.f;
    //路径mask的点
    private PointF[] points;
    /**
     * Edge size and color are sent to the effect layer as stored and are only kept in parcels of
     * version 5 or later.
     */
    private float edgeSize;
    /**
     * Stored only in version 6 or later parcels and never sent by build().
     */
    private boolean grayMedia = false;
    private int edgeColor;
    /**
     * Derived from the media type whenever setMediaPath manages to probe the path, and otherwise
     * only restored from a version 6 or later parcel.
     */
    private boolean maskImage = false; //是否是图片mask


    /**
     * Setting the path here also probes the media type to fill maskImage.
     */
    public MaskObject(String mediaPath) {
        setMediaPath(mediaPath);
    }

    public MaskObject() {
    }


    public MaskObject(int maskId) {
        setMaskId(maskId);
    }

    /**
     * copy构造函数
     */
    @Deprecated
    public MaskObject(MaskObject maskObject) {
        // Copies field by field. The center is copied into this object's own point, getSize
        // already returns a new SizeF, and the points go through a copying getter and setter.
        // Unlike copy(), this leaves frameList, grayMedia and maskImage at their defaults. A null
        // source leaves every field at its default.
        if (maskObject != null) {
            name = maskObject.getName();
            maskId = maskObject.getMaskId();
            invert = maskObject.isInvert();
            angle = maskObject.getAngle();
            center.set(maskObject.getCenter().x, maskObject.getCenter().y);
            cornerRadius = maskObject.getCornerRadius();
            distortion = maskObject.getDisf();
            size = maskObject.getSize();
            feather = maskObject.getFeather();
            mediaPath = maskObject.getMediaPath();
            edgeSize = maskObject.getEdgeSize();
            edgeColor = maskObject.getEdgeColor();
            // setPointFList only accepts exactly four points, so a source without points leaves
            // points null here.
            setPointFList(maskObject.getPointFList());

        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setDisf(float distortion) {
        this.distortion = distortion;
    }

    public float getDisf() {
        return distortion;
    }


    /**
     * The path is stored before the probe, so it is kept even when MediaObject rejects it; in that
     * case the exception is only printed and maskImage keeps its previous value.
     */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
        try {
            final MediaObject mediaObject = new MediaObject(mediaPath);
            maskImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public boolean isGrayMedia() {
        return grayMedia;
    }

    public void setGrayMedia(boolean grayMedia) {
        this.grayMedia = grayMedia;
    }

    /**
     * 是否是图片mask
     */
    public boolean isMaskImage() {
        return maskImage;

    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getMaskId() {
        return maskId;
    }

    public MaskObject setMaskId(int maskId) {
        this.maskId = maskId;
        return this;
    }

    public PointF getCenter() {
        return center;
    }

    /**
     * Writes into the existing center point rather than replacing it, so a point obtained earlier
     * from getCenter reflects the change.
     */
    public MaskObject setCenter(float x, float y) {
        center.set(x, y);
        return this;
    }

    /**
     * Copies the coordinates from the given point; the caller's object itself is not kept.
     */
    public MaskObject setCenter(PointF center) {
        this.center.set(center);
        return this;
    }

    /**
     * Returns a copy, so edits to the result do not reach the mask; use setSize to change it.
     */
    public SizeF getSize() {
        return new SizeF(size);
    }

    /**
     * Stores a copy of the argument, so later changes to the caller's SizeF have no effect here.
     */
    public MaskObject setSize(SizeF size) {
        this.size = new SizeF(size);
        return this;
    }

    public MaskObject setSize(float width, float height) {
        this.size.set(width, height);
        return this;
    }


    public float getAngle() {
        return angle;
    }

    /**
     * Adds 360 before the remainder, which wraps angles above -360: -90 becomes 270, 450 becomes
     * 90 and 30 stays 30. Java's % keeps the sign of the left operand, so -400 gives -40 and stays
     * negative.
     */
    public MaskObject setAngle(float angle) {
        this.angle = (angle + 360) % 360;
        return this;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Caps the radius just below 1: 1.5 becomes 0.99 while 0.5 is kept. There is no lower bound,
     * so negative values pass through.
     */
    public MaskObject setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (this.cornerRadius >= 1.f) {
            this.cornerRadius = .99f;
        }
        return this;
    }

    public float getFeather() {
        return feather;
    }

    /**
     * Clamps into [0, 1]: 1.3 becomes 1 and -0.2 becomes 0. NaN stays NaN, since Math.max and
     * Math.min both return NaN for it.
     */
    public MaskObject setFeather(float feather) {
        this.feather = Math.min(1.f, Math.max(0.f, feather));
        return this;
    }

    public boolean isInvert() {
        return invert;
    }

    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    public MaskObject setFrameList(List<KeyFrame> frameList) {
        this.frameList = frameList;
        return this;
    }

    public float getEdgeSize() {
        return edgeSize;
    }

    public MaskObject setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public MaskObject setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        return this;
    }

    /**
     * Builds a new list of new points on each call, so callers cannot alter the stored outline.
     * With no points it returns an empty list, not null.
     */
    public List<PointF> getPointFList() {
        List<PointF> mpointFs = new ArrayList<>();
        if (points != null) {
            for (PointF pointF : points) {
                mpointFs.add(new PointF(pointF.x, pointF.y));
            }
        }
        return mpointFs;
    }

    /**
     * 手动设置pointf点，并且必须是4个点
     */
    public MaskObject setPointFList(List<PointF> pointFList) {
        // Anything but a four-element list, including null, is ignored and leaves the previous
        // points in place. Each point is copied, so the caller's list stays separate.
        if (pointFList != null && pointFList.size() == 4) {
            points = new PointF[pointFList.size()];
            for (int i = 0; i < pointFList.size(); i++) {
                PointF temp = pointFList.get(i);
                points[i] = new PointF(temp.x, temp.y);
            }
        }
        return this;
    }

    /**
     * Parcel counterpart of setPointFList: it keeps the unparceled PointF objects directly, since
     * they are fresh from the Parcel. A null or non-four-element array is ignored, and each
     * element is cast to PointF.
     */
    private MaskObject setPoints(Parcelable[] ppoints) {
        if (ppoints != null && ppoints.length == 4) {
            points = new PointF[ppoints.length];
            for (int i = 0; i < ppoints.length; i++) {
                PointF temp = (PointF) ppoints[i];
                points[i] = temp;
            }
        }
        return this;
    }

    /**
     * 复制对象
     */
    public MaskObject copy() {
        // Serialises this mask into a pooled Parcel and reads it back with the private Parcel
        // constructor. This gives a copy of every written field, including the keyframe list.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads from the first byte written; without this,
        // reading would begin past the data.
        parcel.setDataPosition(0);

        final MaskObject mask = new MaskObject(parcel);
        // The new mask already holds its own objects, so the Parcel can go back to the pool.
        parcel.recycle();
        return mask;
    }

    /**
     * Snapshot of the mask values at time atTime. Its setters also replace NaN inputs with
     * defaults, and it has no mask id, media path or keyframe list of its own.
     */
    public static class KeyFrame implements Parcelable {
        private float atTime;
        private PointF center = new PointF(0, 0);
        private SizeF size = new SizeF(1.f, 1.f);
        private float angle;
        private float cornerRadius;
        private float distortion = 0.f;
        private float feather;
        private boolean invert;
        private String name;
        //路径mask的点
        private PointF[] points;
        private float edgeSize;
        private int edgeColor;

        public KeyFrame() {

        }

        public KeyFrame(float atTime) {
            setAtTime(atTime);
        }

        /**
         * 复制关键帧属性
         */
        public void setKeyFrame(KeyFrame keyframe) {
            // Copies through the setters, so the NaN guards, the angle wrap and the corner radius
            // cap apply again. Distortion is not among the copied values, and a null argument
            // changes nothing.
            if (keyframe != null) {
                setName(keyframe.getName());
                setAtTime(keyframe.getAtTime());
                setAngle(keyframe.getAngle());
                setCenter(keyframe.getCenter());
                setCornerRadius(keyframe.getCornerRadius());
                setFeather(keyframe.getFeather());
                setInvert(keyframe.isInvert());
                setSize(keyframe.getSize());
                setEdgeColor(keyframe.getEdgeColor());
                setEdgeSize(keyframe.getEdgeSize());
                setPointFList(keyframe.getPointFList());
            }
        }

        /**
         * Copies through setKeyFrame rather than a Parcel, so the new keyframe's distortion stays
         * at 0.
         */
        public KeyFrame copy() {
            KeyFrame keyFrame = new KeyFrame();
            keyFrame.setKeyFrame(this);
            return keyFrame;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public KeyFrame setDisf(float distortion) {
            this.distortion = distortion;
            return this;
        }

        public float getDisf() {
            return distortion;
        }

        /**
         * Reads a string first to check for the marker. If it matches, a version follows, and
         * version 2 or later adds edge size, edge color and points. Otherwise the position is
         * reset so the same bytes are read again as the older layout, which begins with atTime.
         */
        protected KeyFrame(Parcel in) {
            int p = in.dataPosition();
            if ("210121keyFrame".equals(in.readString())) {
                final int v = in.readInt();
                if (v >= 2) {
                    edgeSize = in.readFloat();
                    edgeColor = in.readInt();
                    setPoints(in.readParcelableArray(PointF.class.getClassLoader()));
                }
            } else {
                in.setDataPosition(p);
            }

            // The rest must be read in the same order that writeToParcel writes it.
            atTime = in.readFloat();
            center = in.readParcelable(PointF.class.getClassLoader());
            size = in.readParcelable(SizeF.class.getClassLoader());
            angle = in.readFloat();
            cornerRadius = in.readFloat();
            feather = in.readFloat();
            invert = in.readByte() != 0;
            distortion = in.readFloat();
            name = in.readString();
        }

        /**
         * Lets createTypedArrayList rebuild keyframes inside MaskObject's Parcel constructor.
         */
        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }


        public float getAtTime() {
            return atTime;
        }

        public KeyFrame setAtTime(float atTime) {
            this.atTime = atTime;
            return this;
        }

        public PointF getCenter() {
            return center;
        }

        /**
         * NaN in either coordinate resets both to (0, 0); infinities are kept.
         */
        public KeyFrame setCenter(float x, float y) {
            center.set(x, y);
            if (Float.isNaN(center.x) || Float.isNaN(center.y)) {
                center.set(0, 0);
            }
            return this;
        }

        public KeyFrame setCenter(PointF center) {
            this.center.set(center);
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0, 0);
            }
            return this;
        }

        public SizeF getSize() {
            return new SizeF(size);
        }

        /**
         * A NaN width or height resets the copy to 1 by 1, the same as the field default.
         */
        public KeyFrame setSize(SizeF size) {
            this.size = new SizeF(size);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1, 1);
            }

            return this;
        }

        public KeyFrame setSize(float width, float height) {
            this.size.set(width, height);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1, 1);
            }
            return this;
        }


        public float getAngle() {
            return angle;
        }

        /**
         * Same wrap as MaskObject.setAngle: -90 becomes 270 and 370 becomes 10.
         */
        public KeyFrame setAngle(float angle) {
            this.angle = (angle + 360) % 360;
            return this;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        /**
         * NaN becomes 0 before the cap, because NaN >= 1 is false and NaN would otherwise slip
         * through; 2 becomes 0.99.
         */
        public KeyFrame setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            if (Float.isNaN(this.cornerRadius)) {
                this.cornerRadius = 0;
            }
            if (this.cornerRadius >= 1.f) {
                this.cornerRadius = .99f;
            }
            return this;
        }

        public float getFeather() {
            return feather;
        }

        /**
         * Only NaN is replaced; unlike MaskObject.setFeather, the value is not clamped to [0, 1].
         */
        public KeyFrame setFeather(float feather) {
            this.feather = feather;
            if (Float.isNaN(this.feather)) {
                this.feather = 0;
            }
            return this;
        }

        public boolean isInvert() {
            return invert;
        }

        public KeyFrame setInvert(boolean invert) {
            this.invert = invert;
            return this;
        }

        public float getEdgeSize() {
            return edgeSize;
        }

        public KeyFrame setEdgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public int getEdgeColor() {
            return edgeColor;
        }

        public KeyFrame setEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        public List<PointF> getPointFList() {
            List<PointF> mpointFs = new ArrayList<>();
            if (points != null) {
                for (PointF pointF : points) {
                    mpointFs.add(new PointF(pointF.x, pointF.y));
                }
            }
            return mpointFs;
        }

        /**
         * 手动设置pointf点，并且必须是4个点
         */
        public KeyFrame setPointFList(List<PointF> pointFList) {
            if (pointFList != null && pointFList.size() == 4) {
                points = new PointF[pointFList.size()];
                for (int i = 0; i < pointFList.size(); i++) {
                    PointF temp = pointFList.get(i);
                    points[i] = new PointF(temp.x, temp.y);
                }
            }
            return this;
        }

        /**
         * Keeps the unparceled points directly; a null or non-four-element array leaves points
         * unchanged.
         */
        private KeyFrame setPoints(Parcelable[] ppoints) {
            if (ppoints != null && ppoints.length == 4) {
                points = new PointF[ppoints.length];
                for (int i = 0; i < ppoints.length; i++) {
                    PointF temp = (PointF) ppoints[i];
                    points[i] = temp;
                }
            }
            return this;
        }

        //给ve层返回的参数
        public VisualM.EffectParams build(KeyFrame endKeyFrame) {
            // Every entry pairs this keyframe's value with endKeyFrame's value, so endKeyFrame
            // must not be null.
            final VisualM.EffectParams params = new VisualM.EffectParams();
            params.put("center", center, endKeyFrame.center);
            params.put("size", new PointF(size.getWidth(), size.getHeight()),
                    new PointF(endKeyFrame.size.getWidth(), endKeyFrame.size.getHeight()));
            // Distance is the larger side at each end: a 0.4 by 0.7 size gives 0.7.
            float disStart = Math.max(size.getWidth(), size.getHeight());
            float disEnd = Math.max(endKeyFrame.size.getWidth(), endKeyFrame.size.getHeight());
            params.put("distance", disStart, disEnd);
            params.put("cornerRadius", cornerRadius, endKeyFrame.cornerRadius);
            params.put("degrees", angle, endKeyFrame.angle);
            params.put("featherStep", feather, endKeyFrame.feather);
            // The invert flag travels as a float, 1 for true and 0 for false.
            float startInvert = invert ? 1.f : 0.f;
            float endInvert = endKeyFrame.invert ? 1.f : 0.f;
            params.put("invert", startInvert, endInvert);
            params.put("edgeSize", edgeSize, endKeyFrame.edgeSize);
            params.put("edgeColor", edgeColor, endKeyFrame.edgeColor);
            // Corner points are added only when both keyframes have at least four, so an outline
            // on only one end is left out entirely.
            if (points != null && points.length >= 4 && endKeyFrame.points != null && endKeyFrame.points.length >= 4) {
                params.put("topLeft", points[0], endKeyFrame.points[0]);
                params.put("topRight", points[1], endKeyFrame.points[1]);
                params.put("bottomRight", points[2], endKeyFrame.points[2]);
                params.put("bottomLeft", points[3], endKeyFrame.points[3]);
            }
            // Uses the same type pair as MaskObject.build().
            params.setType(1, 15);
            return params;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Marker and version come first, then the version 2 fields, then the older fields in
            // the order the Parcel constructor reads them.
            dest.writeString("210121keyFrame");
            dest.writeInt(2);
            dest.writeFloat(edgeSize);
            dest.writeInt(edgeColor);
            // A null points array is written as null and read back as null, which setPoints
            // ignores.
            dest.writeParcelableArray(points, flags);
            dest.writeFloat(atTime);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(size, flags);
            dest.writeFloat(angle);
            dest.writeFloat(cornerRadius);
            dest.writeFloat(feather);
            dest.writeByte((byte) (invert ? 1 : 0));
            dest.writeFloat(distortion);
            dest.writeString(name);
        }
    }


    //给ve层返回的参数
    public VisualM.EffectParams build() {
        // Single-value counterpart of KeyFrame.build: each name gets only the current value, and
        // frameList is not included.
        final VisualM.EffectParams params = new VisualM.EffectParams();

        // The mask id travels as a field of the params, not as a named entry.
        params.maskId = getMaskId();
        params.put("center", center);
        params.put("size", new PointF(size.getWidth(), size.getHeight()));
        float distance = Math.max(size.getWidth(), size.getHeight());
        params.put("distance", distance);
        params.put("cornerRadius", cornerRadius);
        params.put("degrees", angle);
        params.put("featherStep", feather);
        float inv = invert ? 1.f : 0.f;
        params.put("invert", inv);
        params.put("edgeSize", edgeSize);
        params.put("edgeColor", edgeColor);
        // The four corners are sent only when an outline of at least four points exists.
        if (points != null && points.length >= 4) {
            params.put("topLeft", points[0]);
            params.put("topRight", points[1]);
            params.put("bottomRight", points[2]);
            params.put("bottomLeft", points[3]);
        }
        params.setType(1, 15);
        return params;
    }

    /**
     * After the marker, the version-gated blocks are read from newest (6) to oldest (1), matching
     * the write order. A version 4 parcel, for example, skips the version 6 and 5 blocks and
     * starts at the keyframe list. If the marker is absent, the string just read belongs to the
     * older layout, so the position is reset and reading starts at mediaPath.
     */
    private MaskObject(Parcel in) {
        int p = in.dataPosition();
        if ("200911maskobj".equals(in.readString())) {
            final int v = in.readInt();
            if (v >= 6) {
                grayMedia = in.readByte() != 0;
                maskImage = in.readByte() != 0;
            }
            if (v >= 5) {
                edgeSize = in.readFloat();
                edgeColor = in.readInt();
                setPoints(in.readParcelableArray(PointF.class.getClassLoader()));
            }
            if (v >= 4) {
                // createTypedArrayList returns null when a null list was written, so frameList can
                // still be null after reading.
                frameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }

            if (v >= 3) {
                name = in.readString();
            }

            if (v >= 2) {
                // Parcels below version 2 skip this block and keep the 1 by 1 default size.
                size = in.readParcelable(SizeF.class.getClassLoader());
            }

            if (v >= 1) {
                distortion = in.readFloat();
            }
        } else {
            in.setDataPosition(p);
        }
        // These fields make up the oldest layout and always come last.
        mediaPath = in.readString();
        maskId = in.readInt();
        center = in.readParcelable(PointF.class.getClassLoader());
        angle = in.readFloat();
        cornerRadius = in.readFloat();
        feather = in.readFloat();
        invert = in.readByte() != 0;

    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("200911maskobj");
        dest.writeInt(6);
        dest.writeByte((byte) (grayMedia ? 1 : 0));
        dest.writeByte((byte) (maskImage ? 1 : 0));
        dest.writeFloat(edgeSize);
        dest.writeInt(edgeColor);
        dest.writeParcelableArray(points, flags);
        // writeTypedList calls KeyFrame.writeToParcel for each entry, so each keyframe carries its
        // own marker and version.
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(distortion);
        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
    }
}
