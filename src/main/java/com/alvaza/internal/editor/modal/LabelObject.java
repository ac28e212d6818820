/*
 * Builds a text overlay for the video editor. Chainable setters collect text, font, colors,
 * outline, background, shadow and layout values in one serializable LabelStyle, and most of them
 * call editorModel.notifyChange with mask 7. pushNative encodes that style through a
 * PooledByteWriter into native slot 65543. It runs synchronously from setEditor and, on release,
 * only when the model reports mask 7 dirty. Placement goes separately: setPositionAndSize encodes
 * a rectangle into slot 14 and notifies mask 1. The size flows back the other way: after a push or
 * markDirty sets the dirty flag, pullNative reads a float from slot 65543 into the LabelCache.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.PooledByteWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LabelObject extends VisualSource {

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, which reads the superclass
     * data and then the serialized style.
     */
    public static final Parcelable.Creator<LabelObject> CREATOR
            = new Parcelable.Creator<LabelObject>() {

        @Override
        public LabelObject createFromParcel(Parcel source) {
            return new LabelObject(source);
        }

        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };


    /**
     * Created on the first pullNative call, not in the constructors, so a parcel-built instance
     * starts without one.
     */
    private LabelCache cache;
    /**
     * Of this class's own fields, only this one is written to a Parcel. Every chainable setter
     * writes into it.
     */
    private LabelStyle style = new LabelStyle();

    /**
     * Holds its own copy of the last position given to setPositionAndSize, so later changes to the
     * caller's PointF do not move the label.
     */
    private PointF position = new PointF();
    /**
     * Capped at 32 by setPositionAndSize; it starts at 0, which lets the constructor's first call
     * with 1.0 go through.
     */
    private float fontSize;
    /**
     * Set by pushNative and markDirty and cleared by pullNative; while true, the next getSize
     * re-reads the size from native data.
     */
    private boolean dirty;

    /**
     * Released in release() and cleared in reset(); nothing in this class assigns it a value.
     */
    private VisualM visual;

    /**
     * Sets up the base object before any style is pushed. The final call compares fontSize 0 with
     * 1.0, so it always sends the initial rectangle to slot 14 and notifies mask 1.
     */
    public LabelObject() {
        setType(0);
        setFlags(true, false);
        setHidden(true);
        native_removeArrayData(3);
        setFrozen(true);
        setPositionAndSize(position, 1.0f);
    }


    public LabelObject(Parcel source) {
        readFromParcel(source);
    }


    /**
     * Seeds a new cache with style.lineHeight, which is 60 by default. When dirty, it first resets
     * the size to lineHeight, then replaces it with the first float of the native bytes if any are
     * returned. An empty or null array therefore leaves the line height as the reported size.
     */
    private void pullNative() {
        if (cache == null) {
            cache = new LabelCache();
            cache.size = style.lineHeight;
        }
        if (dirty) {
            cache.size = style.lineHeight;
            // the native side reports the measured size in the style data slot
            byte[] data = native_getByteArray(65543);
            if ((data != null) && (data.length > 0)) {
                PooledByteWriter writer = PooledByteWriter.obtain();
                writer.setData(data, 0, data.length);
                cache.size = writer.readFloat();
                writer.recycle();
            }
            dirty = false;
        }
    }

    /**
     * The synchronous flag skips the isDirty(7) check, so setEditor always pushes. Each push takes
     * a fresh stamp from nextStamp(0) before encoding, and sets dirty so the next getSize re-reads
     * the measured size.
     */
    private void pushNative(boolean synchronous) {
        if (synchronous || editorModel.isDirty(7)) {
            PooledByteWriter writer = PooledByteWriter.obtain();
            style.stamp = nextStamp(0);
            style.writeTo(writer);
            native_setData(65543, writer.toByteArray());
            writer.recycle();
            dirty = true;
        }
    }

    /**
     * Also sets layoutLocked, which writeTo sends just before the layer index. Calling this cannot
     * unlock the layout.
     */
    public LabelObject setLayerIndex(int layerIndex) {
        style.layoutLocked = true;
        style.layerIndex = layerIndex;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Each axis accepts 0, 1 or 2 on its own, so (1, 5) changes only the horizontal value. The
     * notify happens only if a stored value actually changed.
     */
    public LabelObject setAlignment(int horizontalAlign, int verticalAlign) {
        boolean changed = false;
        // values outside 0..2 leave the current alignment untouched
        if (horizontalAlign >= 0 && horizontalAlign <= 2) {
            if (style.horizontalAlign != horizontalAlign) {
                changed = true;
            }
            style.horizontalAlign = horizontalAlign;
        }
        if (verticalAlign >= 0 && verticalAlign <= 2) {
            if (style.verticalAlign != verticalAlign) {
                changed = true;
            }
            style.verticalAlign = verticalAlign;
        }
        if (changed) {
            editorModel.notifyChange(7L);
        }
        return this;
    }

    /**
     * Toggles flag bit 8 and notifies on every call, even when the bit already had the requested
     * state.
     */
    public LabelObject setEnableFlag(boolean enabled) {
        if (enabled) {
            setFlag(8L);
        } else {
            clearFlag(8L);
        }
        editorModel.notifyChange(7L);
        return this;
    }

    public LabelObject setColor(int color) {
        style.color = color;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Replaces all four font values together. A null path is stored as is and later passed to
     * writeString.
     */
    public LabelObject setFont(String path, boolean bold, boolean italic, boolean underline) {
        style.fontPath = path;
        style.bold = bold;
        style.italic = italic;
        style.underline = underline;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Notifies only when the value differs, so repeated calls with the same spacing trigger no
     * change event.
     */
    public LabelObject setLetterSpacing(float letterSpacing) {
        if (letterSpacing != style.letterSpacing) {
            style.letterSpacing = letterSpacing;
            editorModel.notifyChange(7L);
        }
        return this;
    }


    /**
     * Returns the size cached by pullNative: the measured float from native data, or lineHeight.
     * It does not return the fontSize given to setSize.
     */
    public float getSize() {
        pullNative();
        return cache.size;
    }


    /**
     * Keeps the current position and sends only the new size, which setPositionAndSize caps at 32.
     */
    public void setSize(float size) {
        setPositionAndSize(position, size);
    }

    /**
     * Clamps the anchor to 0..1, so x = 1.4 and y = -0.2 are stored as 1 and 0. The radius is
     * stored unclamped, and hasBackground stays true from then on.
     */
    public LabelObject setBackground(int color, float x, float y, float radius) {

        style.hasBackground = true;
        style.backgroundX = Math.min(1, Math.max(0, x));
        style.backgroundY = Math.min(1, Math.max(0, y));
        style.backgroundRadius = radius;
        style.backgroundColor = color;
        editorModel.notifyChange(7L);

        return this;
    }

    /**
     * new shadow layer
     *
     * @param radius     The radius of the shadow.
     * @param spread     The spread of the shadow
     */
    public LabelObject setShadow(int radius, int spread) {

        // Compares the raw arguments with the stored values before normalizing. For example, (5,
        // 0) gives effect 3, (5, 2) gives effect 1, and (0, 4) or (5, -1) gives effect 0 with both
        // values stored as zero.
        if (style.shadowRadius != radius
                || style.shadowSpread != spread) {

            style.shadowRadius = radius;
            style.shadowSpread = spread;
            // effect type: 3 = radius only, 1 = radius and spread, 0 = none
            if (radius > 0 && spread == 0) {
                style.effectType = 3;
            } else if (radius <= 0 || spread <= 0) {
                style.effectType = 0;
                style.shadowRadius = 0;
                style.shadowSpread = 0;
            } else {
                style.effectType = 1;
            }
            editorModel.notifyChange(7L);

        }
        return this;
    }

    /**
     * Notifies only on a real change, like setLetterSpacing.
     */
    public LabelObject setStrokeWidth(float strokeWidth) {
        if (strokeWidth != style.strokeWidth) {
            style.strokeWidth = strokeWidth;
            editorModel.notifyChange(7L);
        }
        return this;
    }

    /**
     * Sets hasOutline permanently; nothing in this class clears it.
     */
    public LabelObject setOutline(int color, float strokeWidth) {
        style.hasOutline = true;
        style.outlineColor = color;
        style.outlineSize = strokeWidth;
        editorModel.notifyChange(7L);

        return this;
    }

    /**
     * Stores the caller's TextShadow by reference, so later edits to it appear in the next push.
     * Passing null makes writeTo emit a false presence flag.
     */
    public LabelObject setTextShadow(TextShadow textShadow) {
        style.textShadow = textShadow;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Stores the Border by reference; null makes writeTo skip the three border ints behind a false
     * flag.
     */
    public LabelObject setBorder(Border border) {
        style.border = border;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Null and empty input both become "", so writeTo never receives a null text from this path.
     */
    public LabelObject setText(CharSequence label) {
        style.text = TextUtils.isEmpty(label) ? "" : label.toString();
        editorModel.notifyChange(7L);

        return this;
    }

    /**
     * Only 0 and 1 are accepted; any other value, or the current one, is ignored without
     * notifying.
     */
    public LabelObject setWrapMode(int wrapMode) {

        if ((wrapMode >= 0) && (wrapMode <= 1)
                && (wrapMode != style.wrapMode)) {
            style.wrapMode = wrapMode;
            editorModel.notifyChange(7L);
        }

        return this;
    }

    public LabelObject setTransparency(int transparency) {
        style.transparency = transparency;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Also the fallback size that pullNative reports when the native side returns no bytes.
     */
    public LabelObject setLineHeight(float lineHeight) {
        style.lineHeight = lineHeight;
        editorModel.notifyChange(7L);
        return this;
    }

    /**
     * Rejects the whole list if any frame has a NaN rotation: it logs and returns before calling
     * super, so no frame from that list is applied. A null list passes straight to super.
     */
    public LabelObject setValidKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        if (keyFrames != null) {
            for (VisualM.KeyFrame keyFrame : keyFrames) {
                // NaN is not supported
                if (Float.isNaN(keyFrame.getRotation())) {
                    EditorLog.error("AlvaZa(MediaObject)", "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }

        super.setKeyFrames(keyFrames);
        return this;
    }


    /**
     * Flag bit 4 is changed and mask 7 notified only when the requested state differs from the
     * current flag.
     */
    public LabelObject setAnimated(boolean animated) {
        if (animated != hasFlag(4L)) {
            if (animated) {
                setFlag(4L);
            } else {
                clearFlag(4L);
            }
            editorModel.notifyChange(7L);
        }
        return this;
    }


    /**
     * Sends the raw List through the NaN check, so callers of the base method get the same
     * validation.
     */
    @Override
    public VisualSource setKeyFrames(List keyFrames) {
        return setValidKeyFrames(keyFrames);
    }


    /**
     * Pushes the style synchronously right after the superclass attaches the editor, so a newly
     * attached label has its style data set at once.
     */
    @Override
    public void setEditor(int videoWidth, int videoHeight, EnhanceVideoEditor owner) {
        super.setEditor(videoWidth, videoHeight, owner);
        pushNative(true);
    }


    @Override
    public boolean addMediaFilePath(long id, String path) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support addMediaFilePath");
        return false;
    }

    /**
     * Keeps the current fontSize, so only a position change can pass the equality check.
     */
    public void setPosition(PointF position) {
        setPositionAndSize(position, fontSize);
    }

    /**
     * Runs only when the position or size differs. The size is capped at 32, so 40 becomes 32, and
     * the rectangle passed is (x, y, 32000, 32000). A null position keeps the stored one.
     */
    public void setPositionAndSize(PointF position, float size) {
        if (!this.position.equals(position) || fontSize != size) {
            if (position != null) {
                this.position = new PointF(position.x, position.y);
            }
            fontSize = Math.min(32.0f, size);
            RectF rect = new RectF(this.position.x, this.position.y,
                    fontSize * 1000, fontSize * 1000);
            native_setData(14, encodeRect(rect));
            editorModel.notifyChange(1L);
        }
    }

    /**
     * Drops the visual reference and sets array data 2 before the superclass reset runs.
     */
    @Override
    public void reset() {
        visual = null;
        native_setArrayData(2, 1, 0L);
        super.reset();
    }

    /**
     * Label placement comes from setPositionAndSize, so clip and show rectangles are only logged
     * and ignored.
     */
    @Override
    public void setClipRectangle(Rect startClipRect, Rect endClipRect) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support setClipRectangle");
    }

    @Override
    public void setShowRectangle(Rect startShowRect, Rect endShowRect) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF startShowRect, RectF endShowRect) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    /**
     * Logs and returns false without changing anything.
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support setTimeRange");
        return false;
    }

    /**
     * Style goes after the superclass data; readFromParcel must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(style);
    }

    /**
     * Replaces the style built by the field initializer with the deserialized one. The cache and
     * the dirty flag are left as they are.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        style = (LabelStyle) source.readSerializable();
    }

    /**
     * Forces the next getSize to re-read native data without pushing the style.
     */
    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public void setIntrinsicSize(int width, int height) {
        EditorLog.warn("AlvaZa(MediaObject)", "setIntrinsicSize not support. ");
    }


    @Override
    public void enableRepeat(boolean enable) {
        EditorLog.warn("AlvaZa(MediaObject)", "LabelObject not support enableRepeat");
    }

    /**
     * Releases the visual first, then pushes the style only if the model reports mask 7 dirty,
     * before the superclass release.
     */
    @Override
    public EditorModel release(boolean c) {
        if (visual != null) {
            visual.release(false);
        }
        pushNative(false);
        return super.release(c);
    }

    /**
     * Serialized with the style for parcels; writeTo sends its color, width and offsetY as three
     * ints in that order.
     */
    public static class Border implements Serializable {

        private int color = Color.BLUE;
        private int width = 0;
        private int offsetY = 0;

        public Border(int color, int width, int offsetY) {
            this.color = color;
            this.width = width;
            this.offsetY = offsetY;
        }

    }


    /**
     * A ColorFill plus an ordered list of shadow layers, written after the fill data in writeTo.
     */
    public static class TextShadow extends ColorFill {

        private final List<ShadowLayer> layers = new ArrayList<>();

        public TextShadow() {
        }

        public TextShadow(int color) {
            super(color);
        }

        /**
         * Appends a layer with no fill of its own; the layer's fill presence flag is then written
         * as false.
         */
        public TextShadow addShadowLayer(float x, float y, float radius) {
            return addShadowLayer(x, y, radius, null);
        }

        public TextShadow addShadowLayer(float x, float y,
                                         float radius, ColorFill colorFill) {
            layers.add(new ShadowLayer(x, y, radius, colorFill));
            return this;
        }

        /**
         * Empties the layer list, so writeTo writes a layer count of 0 while still writing the
         * fill itself.
         */
        public TextShadow disableShadow() {
            layers.clear();
            return this;
        }

        public TextShadow setShadowLayer(float x, float y, float radius) {
            return setShadowLayer(x, y, radius, null);
        }

        /**
         * Replaces every existing layer with this single one.
         */
        public TextShadow setShadowLayer(float x, float y,
                                         float radius, ColorFill colorFill) {
            layers.clear();
            layers.add(new ShadowLayer(x, y, radius, colorFill));
            return this;
        }
    }

    /**
     * One shadow offset and radius. Its optional fill is deep-copied through the private ColorFill
     * copy constructor, so changing the caller's fill later does not change the layer.
     */
    private static class ShadowLayer implements Serializable {

        private float dx;
        private float dy;
        private float radius;
        private ColorFill fill;

        public ShadowLayer(float dx, float dy, float radius, ColorFill fill) {
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
            if (fill != null) {
                this.fill = new ColorFill(fill);
            }
        }

    }

    /**
     * normal is always written; outlines are written after a count, and diffConfig behind a
     * presence flag.
     */
    public static class ColorFill implements Serializable {
        public final GradientFill normal = new GradientFill();
        public final List<GradientFill> outlines = new ArrayList<>();
        public DiffConfig diffConfig;

        public ColorFill() {
        }

        /**
         * Starts normal with a single stop at factor 0. GradientFill's default angle and factors
         * (0, 0.5, 0.5) stay in place.
         */
        public ColorFill(int color) {
            normal.colors.add(new ColorStop(color, 0.0f));
        }

        /**
         * Deep copy: stops, outline fills and diffConfig are rebuilt, so the copy shares no
         * mutable lists with the source.
         */
        private ColorFill(ColorFill another) {
            normal.copyFrom(another.normal);
            outlines.clear();
            for (GradientFill p : another.outlines) {
                outlines.add(new GradientFill().copyFrom(p));
            }
            if (another.diffConfig != null) {
                diffConfig = new DiffConfig(another.diffConfig);
            }
        }
    }

    /**
     * The final transient offset cannot be assigned during deserialization. readObject therefore
     * stores the two floats in restoredX and restoredY, and readResolve builds a new instance
     * through the public constructor, which sets the offset again.
     */
    public static class DiffConfig implements Serializable {

        public final String name;
        public final transient PointF offset = new PointF(1, 1);
        private transient float restoredX;
        private transient float restoredY;

        public float blur = 1.0f;
        private int mode;

        /**
         * Copies through the public constructor, taking the offset from the source's PointF.
         */
        private DiffConfig(DiffConfig another) {
            this(another.name, another.offset.x, another.offset.y, another.mode, another.blur);
        }

        public DiffConfig(String path, float offsetX, float offsetY, int mode, float blur) {
            name = path;
            this.blur = blur;
            this.mode = mode;
            offset.set(offsetX, offsetY);
        }

        /**
         * Writes the non-transient fields, then the two offset floats that default serialization
         * skips.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        /**
         * Must read the two floats in the same order writeObject wrote them.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            restoredX = in.readFloat();
            restoredY = in.readFloat();
        }

        /**
         * Returns a new instance so callers never see the raw deserialized one, whose field
         * initializers did not run during deserialization.
         */
        private Object readResolve() {
            return new DiffConfig(name, restoredX, restoredY, mode, blur);
        }
    }

    /**
     * angleFactors holds three entries in the order angle, xFactor, yFactor, because every
     * constructor and copyFrom go through setColorAngleFactor.
     */
    public static class GradientFill implements Serializable {

        public final List<ColorStop> colors = new ArrayList<>();
        public boolean gradient = true;
        private Vector<Float> angleFactors = new Vector<>(3);
        public float outlineWidth = 0.2f;

        public GradientFill() {
            this.setColorAngleFactor(0.0f, 0.5f, 0.5f);
        }

        public GradientFill(int color) {
            this(color, 0.2f);
        }

        public GradientFill(int color, float width) {
            this(color, width, 0);
        }

        /**
         * Starts with one stop at factor 0; the one- and two-argument constructors give width 0.2
         * and angle 0.
         */
        public GradientFill(int color, float width, float angle) {
            colors.add(new ColorStop(color, 0.0f));
            this.outlineWidth = width;
            this.setColorAngleFactor(angle, 0.5f, 0.5f);
        }

        /**
         * Reads indexes 0 to 2 of the source's factors, so the source must hold all three; stops
         * are copied one by one.
         */
        protected GradientFill copyFrom(GradientFill another) {
            colors.clear();
            for (ColorStop p : another.colors) {
                colors.add(new ColorStop(p));
            }
            gradient = another.gradient;
            setColorAngleFactor(
                    another.angleFactors.get(0),
                    another.angleFactors.get(1),
                    another.angleFactors.get(2));
            outlineWidth = another.outlineWidth;
            return this;
        }

        /**
         * The margin becomes the stop's factor; stops keep insertion order and are written in that
         * order.
         */
        public GradientFill addColor(int color, float margin) {
            colors.add(new ColorStop(color, margin));
            return this;
        }

        /**
         * reset all colors，and the last colors stop position is 0
         */
        public GradientFill setColor(int color) {
            colors.clear();
            addColor(color, 0);
            return this;
        }

        public GradientFill setColorAngleFactor(float angle) {
            setColorAngleFactor(angle, 0.5f, 0.5f);
            return this;
        }

        /**
         * Clears first, so the vector always holds exactly these three values afterwards.
         */
        public GradientFill setColorAngleFactor(float angle, float xFactor, float yFactor) {
            angleFactors.clear();
            angleFactors.add(angle);
            angleFactors.add(xFactor);
            angleFactors.add(yFactor);
            return this;
        }

        public GradientFill setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public GradientFill setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }

    }

    /**
     * An immutable color and stop position; copies are made only inside ColorFill and GradientFill
     * copying.
     */
    public static class ColorStop implements Serializable {

        public final int color;
        public final float factor;

        public ColorStop(int color) {
            this.color = color;
            this.factor = 0;
        }

        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        private ColorStop(ColorStop another) {
            color = another.color;
            factor = another.factor;
        }
    }

    /**
     * Serialized whole for parcels and encoded field by field by writeTo for native slot 65543.
     */
    private static class LabelStyle implements Serializable {

        int effectType;
        int shadowRadius;
        int shadowSpread;
        String text;
        int horizontalAlign;
        int verticalAlign;
        int color = Color.WHITE;
        int transparency;
        String fontPath;
        boolean bold;
        boolean italic;
        boolean underline;
        long stamp;

        float letterSpacing;
        float lineHeight = 60f;

        boolean hasOutline;
        float outlineSize;
        int outlineColor;

        boolean hasBackground;
        int backgroundColor;
        int wrapMode;
        float backgroundX;
        float backgroundY;
        float backgroundRadius;

        float strokeWidth;
        boolean layoutLocked;
        int layerIndex;

        private TextShadow textShadow;
        private Border border;

        protected LabelStyle() {
        }

        /**
         * Layout: dx, dy, radius, fill flag, then the normal fill, the outline count and outline
         * fills, and the diffConfig flag and data.
         */
        private void writeShadowLayer(PooledByteWriter writer, ShadowLayer layer) {
            writer.writeFloat(layer.dx);
            writer.writeFloat(layer.dy);
            writer.writeFloat(layer.radius);
            if (layer.fill != null) {
                writer.writeBoolean(true);
                writeGradientFill(writer, layer.fill.normal);
                writer.writeInt(layer.fill.outlines.size());
                for (GradientFill p : layer.fill.outlines) {
                    writeGradientFill(writer, p);
                }
                writer.writeBoolean(layer.fill.diffConfig != null);
                if (layer.fill.diffConfig != null) {
                    writeDiffConfig(writer, layer.fill.diffConfig);
                }
            } else {
                writer.writeBoolean(false);
            }
        }

        /**
         * Writes the stop count and then color and factor pairs. If the factors vector holds fewer
         * than three entries, 0.5 is written for all three.
         */
        private void writeGradientFill(PooledByteWriter writer, GradientFill colorFill) {
            writer.writeInt(colorFill.colors.size());
            for (ColorStop p : colorFill.colors) {
                writer.writeInt(p.color);
                writer.writeFloat(p.factor);
            }
            writer.writeBoolean(colorFill.gradient);
            if (colorFill.angleFactors.size() >= 3) {
                writer.writeFloat(colorFill.angleFactors.get(0));
                writer.writeFloat(colorFill.angleFactors.get(1));
                writer.writeFloat(colorFill.angleFactors.get(2));
            } else {
                writer.writeFloat(0.5f);
                writer.writeFloat(0.5f);
                writer.writeFloat(0.5f);
            }
            writer.writeFloat(colorFill.outlineWidth);
        }

        /**
         * The order here is name, offsets, blur, then mode, which differs from the constructor's
         * argument order.
         */
        private void writeDiffConfig(PooledByteWriter writer, DiffConfig diffConfig) {
            writer.writeString(diffConfig.name);
            writer.writeFloat(diffConfig.offset.x);
            writer.writeFloat(diffConfig.offset.y);
            writer.writeFloat(diffConfig.blur);
            writer.writeInt(diffConfig.mode);
        }

        /**
         * The order of these writes is the byte layout given to native_setData. Inserting,
         * removing or reordering a field changes every value after it. The top-level booleans go
         * out as single bytes of 1 or 0, while the nested presence flags use writeBoolean.
         */
        protected void writeTo(PooledByteWriter writer) {

            writer.writeInt(effectType);
            writer.writeInt(shadowRadius);
            writer.writeInt(shadowSpread);
            writer.writeString(text);
            writer.writeFloat(lineHeight);
            writer.writeInt(color);
            writer.writeString(fontPath);

            writer.writeByte((byte) (bold ? 1 : 0));
            writer.writeByte((byte) (italic ? 1 : 0));
            writer.writeByte((byte) (underline ? 1 : 0));
            writer.writeByte((byte) (hasOutline ? 1 : 0));
            writer.writeInt(outlineColor);
            writer.writeFloat(outlineSize);
            writer.writeByte((byte) (hasBackground ? 1 : 0));
            writer.writeFloat(backgroundX);
            writer.writeFloat(backgroundY);
            writer.writeFloat(backgroundRadius);
            writer.writeInt(backgroundColor);

            writer.writeByte((byte) (layoutLocked ? 1 : 0));
            writer.writeInt(layerIndex);
            writer.writeInt(wrapMode);
            writer.writeInt(horizontalAlign);
            writer.writeInt(verticalAlign);
            writer.writeFloat(strokeWidth);
            writer.writeFloat(letterSpacing);
            writer.writeLong(stamp);

            writer.writeBoolean(textShadow != null);
            if (textShadow != null) {

                writeGradientFill(writer, textShadow.normal);
                writer.writeInt(textShadow.outlines.size());
                for (GradientFill color : textShadow.outlines) {
                    writeGradientFill(writer, color);
                }
                writer.writeBoolean(textShadow.diffConfig != null);
                if (textShadow.diffConfig != null) {
                    writeDiffConfig(writer, textShadow.diffConfig);
                }
                writer.writeInt(textShadow.layers.size());
                for (ShadowLayer p : textShadow.layers) {
                    writeShadowLayer(writer, p);
                }
            }
            writer.writeBoolean(border != null);
            if (border != null) {
                writer.writeInt(border.color);
                writer.writeInt(border.width);
                writer.writeInt(border.offsetY);
            }
        }
    }

    /**
     * Holds the last size pullNative worked out: the measured native float, or lineHeight.
     */
    private static class LabelCache implements Serializable {

        private float size;
    }
}
