/*
 * Models one visual media item whose state lives in native storage. Setters pack values into
 * 64-bit words or PooledByteWriter payloads, hand them to native_setData under numeric keys, and
 * usually call updater.markDirty(1L). Effects flow from EffectParams through putEffect,
 * pushParams, applyEffectParams and mergeParams into one byte blob; keyframeIndices records the
 * block indices written, and syncKeyframeIndex copies the first one into the low half of key 4.
 * The cached start, duration and anchor let refreshTransform resend the transform when the curve
 * interpolator or the output rects change. Once setMediaPath substitutes the placeholder media,
 * fallbackPath blocks later orientation and rectangle changes.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.PooledByteWriter;
import com.alvaza.models.BlendParameters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements Previewable,
        Exportable {

    /**
     * Last start and duration passed to applyTransform, kept so refreshTransform can resend the
     * same payload.
     */
    private int startFrame, duration;
    /**
     * Unmapped copy of the last anchor. The curve mapping is applied to a separate copy, so
     * repeated refreshes do not compound it.
     */
    private PointF anchor;
    protected boolean sizeFixed;
    private MGroup group;
    /**
     * Effect block indices in the order applyEffectParams and mergeParams record them, plus the
     * index putEffect inserts at the front after a reset. Only the first entry is pushed to
     * native, by syncKeyframeIndex.
     */
    private List<Integer> keyframeIndices = new ArrayList<Integer>();

    /**
     * Starts at 1, and both constructors push that value to native value 1 through setOrientation.
     */
    private int orientation = 1;

    /**
     * When false, applyEffectParams keeps a reset effect with index 512 or above as a single block
     * instead of first splitting its basic adjustments into an index-0 block.
     */
    public VisualM setSplitOnLarge(boolean b) {
        splitOnLarge = b;
        return this;
    }

    private boolean splitOnLarge = true;

    /**
     * Last crop state sent under key 65546 by setPathWithCrop, compared against the next call to
     * skip repeated writes.
     */
    private CropState cropState;
    /**
     * Each call here writes its default into native storage. setStretch(true) must run before
     * setFloatParam, because setFloatParam acts only while flag 256 is set; in the other order the
     * 0.45 default would be dropped and the call would return false.
     */
    public VisualM() {
        setGroup(null);
        setMediaPath((String) null);
        setFrozenFlag(true, false);

        setFlag1(false);
        setOrientation(getOrientation());
        // Zero start and duration with a centered anchor; send is false, so applyTransform does
        // not mark the updater dirty here.
        applyTransform(0, 0, new PointF(0.5f, 0.5f), false);
        setValue(2, 0L);
        setStretch(true);
        setFloatParam(65547, 0.45f);
    }

    /**
     * The orientation field is not taken from the model, so this pushes the initializer value 1 to
     * native value 1.
     */
    public VisualM(M model) {
        super(model);
        setOrientation(getOrientation());
    }

    public VisualM setFrozen(boolean frozen) {

        return setFrozenFlag(frozen, true);

    }

    /**
     * Toggles flag 64 only when the state differs, so repeated calls leave the flags untouched.
     */
    private VisualM setFrozenFlag(boolean frozen, boolean send) {
        if (isFrozen() != frozen) {
            if (frozen) {
                setFlag(64L);
            } else {
                clearFlag(64L);
            }
        }
        return this;
    }

    public boolean isFrozen() {
        return hasFlag(64L);
    }

    /**
     * Releases exactly as release() does and returns null.
     */
    public EditorModel release(boolean clear) {
        release();
        return null;
    }

    @Override
    public void release() {
        // Detaching from the group before the superclass release keeps the group from holding a
        // released item.
        if (null != group) {
            group.remove(this);
        }
        super.release();
    }


    /**
     * 写入锚点与两个时间参数，锚点可经曲线映射
     */
    private void applyTransform(int start, int duration, PointF anchor,
                                boolean send) {
        // A null anchor falls back to the center (0.5, 0.5); otherwise a copy is stored, so later
        // changes to the caller's PointF do not leak in.
        if (anchor == null)
            this.anchor = new PointF(.5f, .5f);
        else
            this.anchor = new PointF(anchor.x, anchor.y);
        PointF point = this.anchor;
        // The curve mapping works on a fresh copy. The stored anchor stays unmapped, so
        // refreshTransform remaps from the original point each time instead of mapping an already
        // mapped one. getSourceRect and getTargetRect supply the rects it maps between.
        if (interpolator != null) {
            point = new PointF(this.anchor.x, this.anchor.y);
            interpolator.mapPoint(point, getSourceRect(), getTargetRect());
        }
        // The stored fields follow the parameter names, and refreshTransform passes them back in
        // the same order, so a round trip keeps the native start first and duration second.
        this.startFrame = start;
        this.duration = duration;
        // The payload under key 65541 is two ints and then two floats: start, duration, mapped x,
        // mapped y.
        PooledByteWriter writer = PooledByteWriter.obtain();
        writer.write(start);
        writer.write(duration);
        writer.write(point.x);
        writer.write(point.y);
        native_setData(65541, writer.toByteArray());
        writer.recycle();
        if (send) {
            this.updater.markDirty(1L);
        }
    }

    /**
     * Called after curve, output-rect and prepare changes. send is false, so it never marks the
     * updater dirty itself.
     */
    private void refreshTransform() {
        // The native payload repeats the last start and duration in the same order.
        applyTransform(startFrame, duration, anchor, false);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Shared by the three public overloads. A curve without an explicit interpolator type lends
     * its own; with neither, LINER is used.
     */
    private void setAnimation(AnimationType type, Interpolator2 interpolatorType,
                              CurveInterpolator curve) {
        if (interpolatorType == null && curve != null) {
            interpolatorType = curve.getInterpolator();
        }
        // Packs the interpolator ordinal into the high 32 bits and the animation ordinal into the
        // low half: ZOOM_IN with DECELERATE gives (3L << 32) | 2. getAnimation reads back only the
        // low 16 bits.
        long high = (long) (interpolatorType == null ? Interpolator2.LINER : interpolatorType).ordinal() << 32;
        native_setData(13, type.ordinal() | high);
        // Curve bytes go to key 65539 only when a curve is given.
        if (curve != null) {
            native_setData(65539, curve.toBytes());
        }
        // The field is replaced even with null, so after a call without a curve applyTransform
        // stops mapping the anchor. refreshTransform then resends the anchor under the new curve.
        interpolator = curve;
        updater.markDirty(1L);
        refreshTransform();
    }

    public void setAnimation(AnimationType type) {
        setAnimation(type, Interpolator2.LINER);
    }

    public void setAnimation(AnimationType type, Interpolator2 interpolatorType) {
        setAnimation(type, interpolatorType, null);
    }

    public void setAnimation(AnimationType type, CurveInterpolator curve) {
        setAnimation(type, null, curve);
    }

    /**
     * 设置媒体源裁剪区域
     */
    public VisualM setPathWithCrop(String path, int opacity, int lowFlags, Rect crop) {
        // The two int arguments are stored in CropState as index and level, in that order,
        // together with a copy of crop.
        CropState cropState = new CropState(opacity, lowFlags, crop);
        // Native writes and the dirty mark happen only when the path or the crop state differs
        // from the last one sent.
        if (!EditorUtils.isEqual(path, getSourcePath()) ||
                !EditorUtils.isEqual(this.cropState, cropState)) {
            setString(1, 0L, path);
            this.cropState = new CropState(cropState);
            native_setData(65546, this.cropState.toBytes());
            this.updater.markDirty(1L);
        }
        return this;
    }

    /**
     * Writes the path string alone, with no crop comparison and no dirty mark, unlike
     * setPathWithCrop.
     */
    public void setSourcePath(String path) {
        setString(1, 0L, path);
    }

    /**
     * Republishes the first recorded effect index through syncKeyframeIndex and marks the updater
     * dirty.
     */
    public VisualM resetKeyframes() {
        return syncKeyframeIndex(true);
    }

    public VisualM syncKeyframeIndex(boolean withFlags) {
        // Keeps the high 32 bits of key 4 and replaces the low half with the first recorded effect
        // index, or 0 when none is recorded. Example: after setEffects with one effect of id 7,
        // the low half becomes 7.
        long flags = native_getLong(4) & 0xFFFFFFFF00000000L;
        native_setData(4, flags | (keyframeIndices.size() > 0 ? keyframeIndices.get(0) : 0L));
        if (withFlags) {
            updater.markDirty(1L);
        }
        return this;
    }

    /**
     * Serialized form of one named effect parameter: a start value, an end value, an interpolator
     * and a mode.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class ParamValue<T> {
        private T value;
        private Interpolator2 interpolator;
        private T endValue;
        private int mode;

        ParamValue(T value, T endValue, Interpolator2 interpolator) {
            this.interpolator = interpolator;
            this.value = value;
            this.endValue = endValue;
        }

        public ParamValue<T> setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public T getValue() {
            return value;
        }

        // Writes value, end value, interpolator ordinal and mode in that order. A null
        // interpolator is written as 0, the same ordinal as LINER.
        public void writeTo(PooledByteWriter writer) {
            writer.write((T) value);
            writer.write((T) endValue);
            int o = interpolator != null ? interpolator.ordinal() : 0;
            writer.write((int) o);
            writer.write((int) mode);
        }
    }

    /**
     * 特效参数类
     *
     */
    public static final class EffectParams {
        /**
         * id is the index setEffects passes to putEffect; variant is written together with type by
         * writeTo.
         */
        public int id, maskId, variant;
        /**
         * flags holds added flags in the low 16 bits and setFlags masks in the high 16; index and
         * type are written as they are by writeTo.
         */
        private int flags, index, type;
        /**
         * Typed values keyed by name, each of them serialized. The string map is separate, and
         * only the one entry chosen by getFilterPath reaches writeTo.
         */
        private HashMap<String, ParamValue<?>> values = new HashMap<String, ParamValue<?>>();
        private HashMap<String, String> strings = new HashMap<String, String>();

        /**
         * The rect becomes the "default" parameter with no end value.
         */
        public EffectParams(RectF region) {
            put("default", region);
        }

        /**
         * Chains to the float constructor with NaN. put ignores NaN starts, so this yields no
         * entries at all.
         */
        public EffectParams() {
            this(Float.NaN);
        }

        public EffectParams(float intensity) {
            this(intensity, intensity, Interpolator2.LINER);
        }

        public EffectParams(float start, float end, Interpolator2 interpolator) {
            setDefault(start, end, interpolator);
        }

        public EffectParams(int value) {
            this(value, value);
        }

        public EffectParams(int start, int end) {
            put("default", start, end);
        }

        /**
         * Starts empty and copies the other maps with putAll, so both objects share the same
         * ParamValue instances; type, variant, flags, index and id are copied too.
         */
        public EffectParams(EffectParams rhs) {
            this();
            values.putAll(rhs.values);
            strings.putAll(rhs.strings);
            type = rhs.type;
            variant = rhs.variant;
            flags = rhs.flags;
            index = rhs.index;
            id = rhs.id;
        }

        EffectParams copy() {
            return new EffectParams(this);
        }

        /**
         * Returns negative infinity when the name is missing or holds a non-float value.
         * applyEffectValues relies on that result failing both its > 0 and >= -1 tests.
         */
        private float getFloat(String paramName) {
            if (values.containsKey(paramName) && values.get(paramName) instanceof FloatValue) {
                return ((FloatValue) values.get(paramName)).getValue();
            }
            return Float.NEGATIVE_INFINITY;
        }

        public EffectParams setDefault(float start, float end, Interpolator2 interpolator) {
            return put("default", start, end, interpolator);
        }

        public EffectParams setDefault(float intensity) {
            return setDefault(intensity, intensity, Interpolator2.LINER);
        }

        public EffectParams setType(int type, int variant) {
            this.type = type;
            this.variant = variant;
            return this;
        }

        public EffectParams setTimeRange(int start, int end) {
            return putPair("timeRange", start, end);
        }

        public EffectParams setDuration(int duration) {
            return put("duration", duration);
        }

        public EffectParams setIndex(int index) {
            this.index = index;
            return this;
        }

        /**
         * Only ORs and never clears: the low 16 bits of flags plus mask shifted into the high 16.
         * Example: setFlags(0x3, 0x1) on zero flags gives 0x10003.
         */
        public EffectParams setFlags(int flags, final int mask) {
            this.flags |= flags & 0xFFFF;
            this.flags |= mask << 16;
            return this;
        }

        /**
         * Adds or clears the bit with value 16 in the low half.
         */
        public EffectParams setFlag16(boolean flag) {
            if (flag) {
                addFlags(16);
            } else {
                clearFlags(16);
            }
            return this;
        }

        public EffectParams put(String paramName, float intensity) {
            return put(paramName, intensity, intensity, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, float start, float end) {
            return put(paramName, start, end, Interpolator2.LINER);
        }

        /**
         * A NaN start leaves any existing entry untouched. A NaN end copies the start, so put("x",
         * 0.3f, NaN) stores 0.3 to 0.3.
         */
        public EffectParams put(String paramName, float start, float end, Interpolator2 interpolator) {
            if (!Float.isNaN(start)) {
                if (Float.isNaN(end)) {
                    end = start;
                }
                values.put(paramName, new FloatValue(start, end, interpolator));
            }
            return this;
        }

        public EffectParams put(String paramName, int i) {
            return put(paramName, i, i);
        }

        public EffectParams put(String paramName, int start, int end) {
            return put(paramName, start, end, Interpolator2.LINER);
        }

        /**
         * Replaces any entry of the same name, whatever type it held before.
         */
        public EffectParams put(String paramName, int start, int end, Interpolator2 interpolator) {
            values.put(paramName, new IntValue(start, end, interpolator));
            return this;
        }

        /**
         * The end point is stored as null, with LINER.
         */
        public EffectParams put(String paramName, Point point) {
            return put(paramName, point, null, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, Point start, Point end, Interpolator2 interpolator) {
            values.put(paramName, new PointValue(start, end, interpolator));
            return this;
        }

        public EffectParams put(String paramName, PointF ptF) {
            return put(paramName, ptF, null, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, PointF start, PointF end) {
            return put(paramName, start, end, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, PointF start, PointF end, Interpolator2 interpolator) {
            values.put(paramName, new PointFValue(start, end, interpolator));
            return this;
        }

        public EffectParams put(String paramName, Rect rect) {
            return put(paramName, rect, null, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, Rect start, Rect end, Interpolator2 interpolator) {
            values.put(paramName, new RectValue(start, end, interpolator));
            return this;
        }

        public EffectParams put(String paramName, RectF rect) {
            return put(paramName, rect, null, Interpolator2.LINER);
        }

        public EffectParams put(String paramName, RectF start, RectF end, Interpolator2 interpolator) {
            values.put(paramName, new RectFValue(start, end, interpolator));
            return this;
        }

        /**
         * Strings live in their own map; only the filter-path keys checked by getFilterPath are
         * serialized.
         */
        public EffectParams put(String paramName, String value) {
            strings.put(paramName, value);
            return this;
        }

        /**
         * Bytes and point arrays carry no end value or interpolator.
         */
        public EffectParams put(String paramName, byte[] value) {
            values.put(paramName, new BytesValue(value));
            return this;
        }

        public EffectParams put(String paramName, PointF[] value) {
            values.put(paramName, new PointsValue(value));

            return this;
        }

        /**
         * Takes the first key present in a fixed priority: acvfitlerpath, lookupfilterpath,
         * path_resource, stringshader. Returns null when none is set.
         */
        private String getFilterPath() {
            String key = null;
            if (strings.containsKey("acvfitlerpath")) {
                key = "acvfitlerpath";
            } else if (strings.containsKey("lookupfilterpath")) {
                key = "lookupfilterpath";
            } else if (strings.containsKey("path_resource")) {
                key = "path_resource";
            } else if (strings.containsKey("stringshader")) {
                key = "stringshader";
            }
            return key == null ? null : strings.get(key);
        }

        /**
         * Only the low 16 bits are accepted, so the mask half cannot be set here.
         */
        public EffectParams addFlags(int flags) {
            this.flags |= flags & 0xFFFF;
            return this;
        }

        /**
         * Clears across all 32 bits, including the mask half set by setFlags.
         */
        public EffectParams clearFlags(int flags) {
            this.flags &= ~flags;
            return this;
        }

        /**
         * 新建一个整数对参数。
         * <p>
         * <strong>此函数仅仅将参数打包到数据集合中。</strong>
         *
         */
        public EffectParams putPair(String paramName, int start) {
            // start doubles as end, and the null interpolator is written as ordinal 0.
            return putPair(paramName, start, start, null);
        }

        /**
         * 新建一个整数对参数。
         * <p>
         * <strong>此函数仅仅将参数打包到数据集合中。</strong>
         *
         */
        public EffectParams putPair(String paramName, int start, int end) {
            return putPair(paramName, start, end, null);
        }

        /**
         * 新建一个整数对参数。
         * <p>
         * <strong>此函数仅仅将参数打包到数据集合中。</strong>
         *
         */
        public EffectParams putPair(String paramName, int start, int end, Interpolator2 interpolator) {
            // IntPairValue marks itself with mode 1, which writeTo emits to tell it apart from a
            // plain int value with mode 0.
            values.put(paramName, new IntPairValue(start, end, interpolator));

            return this;
        }

        /**
         * Keeps every entry except the eleven basic adjustment names; strings, type and variant
         * stay as they are.
         */
        void removeBasicAdjustments() {
            HashMap<String, ParamValue<?>> tempValues = new HashMap<String, ParamValue<?>>();
            for (String paramName : values.keySet()) {
                if (!(paramName.equals("brightness") || paramName.equals("contrast")
                        || paramName.equals("exposure") || paramName.equals("saturation")
                        || paramName.equals("temperature") || paramName.equals("tint")
                        || paramName.equals("feather") || paramName.equals("sharpen")
                        || paramName.equals("highlights")
                        || paramName.equals("lightsensation")
                        || paramName.equals("fadeColor")
                )) {
                    tempValues.put(paramName, values.get(paramName));
                }
            }
            values = tempValues;
        }

        /**
         * Keeps only the same eleven names that removeBasicAdjustments drops, so the two split one
         * set into disjoint halves. Type and variant reset to 0 and the strings are cleared, so
         * the split-off block carries no filter path.
         */
        void keepBasicAdjustments() {
            HashMap<String, ParamValue<?>> tempValues = new HashMap<String, ParamValue<?>>();
            for (String paramName : values.keySet()) {
                if ((paramName.equals("brightness") || paramName.equals("contrast")
                        || paramName.equals("exposure") || paramName.equals("saturation")
                        || paramName.equals("temperature") || paramName.equals("tint")
                        || paramName.equals("sharpen")
                        || paramName.equals("highlights")
                        || paramName.equals("lightsensation")
                        || paramName.equals("fadeColor")
                        || paramName.equals("feather")
                )) {
                    tempValues.put(paramName, values.get(paramName));
                }
            }
            setType(0, 0);
            values = tempValues;
            strings.clear();
        }

        /**
         * Layout: flags, index, type, variant, entry count, then for each entry its name followed
         * by ParamValue.writeTo, and finally the filter path string, or null when none is set.
         * Entries come in HashMap iteration order, not insertion order.
         */
        public void writeTo(PooledByteWriter writer) {
            writer.write(flags);
            writer.write(index);
            writer.write(type);
            writer.write(variant);
            writer.write(values.size());
            for (String paramName : values.keySet()) {
                ParamValue<?> object = values.get(paramName);
                // A null value still writes a null name and a zero float, so the count written
                // above matches the entries that follow.
                if (object != null) {
                    writer.write(paramName);
                    object.writeTo(writer);
                } else {
                    writer.write((String) null);
                    new FloatValue(0, 0,
                            Interpolator2.LINER).writeTo(writer);
                }
            }
            writer.write(getFilterPath());
        }

    }

    public enum Interpolator2 {
        LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;
        /**
         * Out-of-range ordinals, including those read from a parcel, fall back to LINER instead of
         * throwing.
         */
        public static Interpolator2 valueOf(int reason) {
            if (reason < 0 || reason >= values().length) {
                return LINER;
            }
            return values()[reason];
        }
    }

    public enum AnimationType {
        STATIC, MOVE, ZOOM_IN, ZOOM_OUT, FADE_IN, FADE_OUT, EXPAND, SCROLL, SHAKE, STRETCH;
        /**
         * Unknown ordinals map to STATIC; getAnimation and KeyFrame(Parcel) read their values
         * through this.
         */
        public static AnimationType valueOf(int value) {
            if (value < 0 || value >= values().length) {
                return STATIC;
            }
            return values()[value];
        }
    }

    private static class IntPairValue extends ParamValue<Integer> {
        IntPairValue(int start, int end, Interpolator2 interpolator) {
            super(start, end, interpolator);
            setMode(1);
        }
    }

    private static class IntValue extends ParamValue<Integer> {
        IntValue(int start, int end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    private static class FloatValue extends ParamValue<Float> {
        FloatValue(float start, float end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    private static class PointValue extends ParamValue<Point> {
        PointValue(Point start, Point end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    private static class PointFValue extends ParamValue<PointF> {
        PointFValue(PointF start, PointF end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    private static class RectValue extends ParamValue<Rect> {
        RectValue(Rect start, Rect end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    private static class RectFValue extends ParamValue<RectF> {
        RectFValue(RectF start, RectF end, Interpolator2 interpolator) {
            super(start, end, interpolator);
        }
    }

    /**
     * The single value is written with a null end and interpolator ordinal 0.
     */
    private static class BytesValue extends ParamValue<byte[]> {
        BytesValue(byte[] value) {
            super(value, null, null);
        }
    }

    private static class PointsValue extends ParamValue<PointF[]> {
        PointsValue(PointF[] value) {
            super(value, null, null);
        }
    }

    /**
     * Compared by reference in setBlendParameters; null clears key 65540.
     */
    private BlendParameters blendParameters;
    /**
     * Set by setMediaPath when the placeholder media replaces a missing source. From then on
     * setOrientation does nothing, setRects writes empty rects, and setOutputRects runs only for
     * callers named applyOutputRectangle.
     */
    protected boolean fallbackPath;

    /**
     * Curve that applyTransform uses to map the anchor between the source and target rects; set
     * only by setAnimation.
     */
    private CurveInterpolator interpolator;

    /**
     * With reset the blob is rebuilt, and the returned block index goes to the front of
     * keyframeIndices. Without reset the block is appended, and the list grows only inside
     * applyEffectParams.
     */
    public void putEffect(final int index, EffectParams params,
                          boolean reset) {
        // With indexIgnored set, every effect is pushed at index 0.
        int pos = pushParams(indexIgnored ? 0 : index, params, reset);
        if (reset) {
            this.keyframeIndices.add(0, pos);
        }
    }

    private boolean indexIgnored;

    /**
     * 是否忽略参数里面的索引值
     */
    public void setIndexIgnored(boolean obj) {
        this.indexIgnored = obj;
    }


    /**
     * Assembles the whole effect blob for key 65537. On reset the stored blob is cleared and
     * writing starts empty; otherwise the existing bytes are copied in first and the new block
     * follows them.
     */
    private int pushParams(int index, EffectParams params, boolean resetOthers) {
        PooledByteWriter writer = PooledByteWriter.obtain();
        try {
            if (resetOthers) {
                native_setData(65537, null);
            } else {
                byte[] bs = native_getByteArray(65537);
                if (bs != null && bs.length > 0) {
                    writer.write(bs, 0, bs.length);
                }
            }
            return applyEffectParams(index, params, writer, resetOthers);
        } finally {
            native_setData(65537, writer.toByteArray());
            writer.recycle();
        }
    }

    /**
     * Appends without reset and without syncKeyframeIndex, so key 4 keeps its old low half until a
     * later sync.
     */
    public VisualM setEffectFor(final int index,
                                         EffectParams params) {
        putEffect(index, params, false);
        return this;
    }


    public VisualM setBlendParameters(BlendParameters params) {
        // Reference comparison: passing the same object again does nothing, even if its contents
        // have changed.
        if (blendParameters != params) {
            blendParameters = params;
            if (blendParameters == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, blendParameters.marshall());
            }
            updater.markDirty(1L);
        }
        return this;
    }

    /**
     * 设置媒体源裁剪区域
     *
     */
    public void setCropRect(Rect crop) {
        // Sets only the crop; setRects may derive the destination from it for animated items.
        setRects(crop, null);
    }

    public void setRectF(RectF bound) {
        setDisplayRects(bound, null);
    }

    @Override
    public void setDisplayRects(RectF source, RectF target) {
        super.setDisplayRects(source, target);
        updater.markDirty(1L);
    }

    @Override
    public void setOutputRects(Rect source, Rect target) {
        // In fallback mode only a caller named applyOutputRectangle, as EditorUtils.isCalledFrom
        // reports it, gets through; any other caller returns before anything is written.
        if (fallbackPath && !EditorUtils.isCalledFrom("applyOutputRectangle")) {
            return;
        }
        super.setOutputRects(source, target);
        updater.markDirty(1L);
        // Resends the stored transform so that any curve mapping is redone with the rects now in
        // effect.
        refreshTransform();
    }


    /**
     * Reads key 12, the key setEndItem fills with a native handle.
     */
    int getEndItemId() {
        return native_getInteger(12);
    }

    public int getZOrder() {
        return native_getInteger(21);
    }

    public MGroup getGroup() {
        return group;
    }

    /**
     * Writes the group's native handle into slot 0 of array 2, or 0 when the item has no group.
     */
    protected void setGroup(MGroup group) {
        this.group = group;
        native_setArrayData(2, 0, group == null ? 0L : group.m_lNativeHandle);
    }

    /**
     * Writes one effect block. In raw mode the index is written first and recorded; otherwise the
     * caller has already done that, or the block is the first one after a reset. A null params
     * becomes an empty set, and the same object, possibly stripped of basic adjustments, is
     * returned.
     */
    private EffectParams mergeParams(int index, EffectParams params,
                                       PooledByteWriter writer, boolean rawByteMode) {
        if (rawByteMode) {
            writer.write(index);
            this.keyframeIndices.add(index);
        }
        if (params == null) {
            params = new EffectParams();
        }
        // From 512 up the basic adjustments are dropped. The split path in applyEffectParams has
        // already written them at index 0.
        if (index >= 512) {
            params.removeBasicAdjustments();
        }
        params.writeTo(writer);
        return params;
    }

    /**
     * Returns the index putEffect records at the front. On rebuild the recorded list is cleared;
     * an index below 512, or any index with splitOnLarge off, becomes one block with no leading
     * index, followed by the applyEffectValues sub-blocks.
     */
    protected int applyEffectParams(int index, EffectParams params,
                                    PooledByteWriter writer, boolean rebuild) {
        int result;
        if (rebuild) {
            keyframeIndices.clear();
            // Example: index 600 with brightness and sharpen 0.5, splitting on. The recursive call
            // writes an index-0 block holding both plus a 65555 sharpen sub-block, then a 600
            // block without them; keyframeIndices ends as [0, 65555, 600] once putEffect inserts
            // 0.
            if (!splitOnLarge || index < 512) {
                result = index;
                applyEffectValues(index, mergeParams(index, params, writer, false), writer);
                return result;
            }
            // 大索引时先单独写入基础调节参数
            EffectParams newParams = null;
            if (params != null) {
                newParams = params.copy();
                newParams.keepBasicAdjustments();
            }
            applyEffectParams(0, newParams, writer, true);
            result = 0;
        } else {
            // When appending, the block gets a leading index clamped to 0 if negative, while the
            // returned value keeps the unclamped index.
            result = index;
        }
        if (index < 0) {
            index = 0;
        }
        writer.write(index);
        this.keyframeIndices.add(index);
        params = mergeParams(index, params, writer, false);
        applyEffectValues(index, params, writer);
        return result;
    }


    /**
     * 设置特效数据
     *
     */
    protected void applyEffectValues(int index, EffectParams params,
                                     PooledByteWriter writer) {
        // Only blocks below 512 emit extra blocks, one per adjustment present: sharpen as 65555,
        // highlights as 4, lightsensation as 5, fadeColor as 6, each holding its value as the
        // default. The values also stay in the main block.
        if (index < 512) {

            float sharpen = params.getFloat("sharpen");
            // A missing sharpen reads as negative infinity and zero is skipped too, so only a
            // positive value adds the 65555 block.
            if (sharpen > 0) {
                EffectParams sharpenParam = new EffectParams(sharpen);
                mergeParams(65555, sharpenParam, writer, true);
            }

            float highlights = params.getFloat("highlights");
            // Highlights and lightsensation accept anything from -1 up, so -0.5 emits a block
            // while a missing value does not.
            if (highlights >= -1.0f) {
                EffectParams highlightParam = new EffectParams(highlights);
                mergeParams(4, highlightParam, writer, true);
            }

            float lightsensation = params.getFloat("lightsensation");
            if (lightsensation >= -1.0f) {
                EffectParams lightParam = new EffectParams(lightsensation);
                mergeParams(5, lightParam, writer, true);
            }

            float fadeColor = params.getFloat("fadeColor");
            if (fadeColor > 0) {
                EffectParams fadeParam = new EffectParams(fadeColor);
                mergeParams(6, fadeParam, writer, true);
            }

        }
    }

    /**
     * Sets flag 2048 and stores type as four little-endian bytes under key 0, so type 3 becomes 03
     * 00 00 00. Key 1 is written only when data is non-empty.
     */
    protected void setCustomData(int type, byte[] data) {
        setFlag(2048L);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        ((Buffer) buffer.order(ByteOrder.LITTLE_ENDIAN)).rewind();
        buffer.putInt(type);
        native_setData(0, buffer.array());
        if (data != null && data.length > 0) {
            native_setData(1, data);
        }
    }

    /**
     * Toggles only the 1 << 14 flag; the sizeFixed field is not touched here, and setSize resets
     * it to false.
     */
    public VisualM setSizeFixed(boolean sizeFixed) {
        if (sizeFixed) {
            setFlag(1 << 14);
        } else {
            clearFlag(1 << 14);
        }
        return this;
    }

    /**
     * Goes through setPosition(start, anchor), which passes time as both start and duration, with
     * a centered anchor.
     */
    public void setStartTime(int time) {
        setPosition(time, new PointF(.5f, .5f));
    }

    public void setKeepRatio(boolean keepRatio) {
        setFlag512(keepRatio, true);
    }

    /**
     * Sets or clears bit 1 << 7 without marking the updater dirty, unlike the mirror and flag-pair
     * setters.
     */
    public void setHidden(boolean hidden) {
        if (hidden) {
            setFlag(1 << 7);
        } else {
            clearFlag(1 << 7);
        }
    }

    /**
     * Bit 1 << 8 is the 256 flag that setFloatParam checks.
     */
    public void setStretch(boolean useMask) {
        if (useMask) {
            setFlag(1 << 8);
        } else {
            clearFlag(1 << 8);
        }
    }

    /**
     * Acts only while flag 256 is set and only for ids 65547 or 65548; otherwise it returns false.
     * Value 2 packs the id low and the percentage high, so 0.5 becomes (50L << 32) | id and NaN
     * uses 0.45. Key 4 is then rewritten from its own high half and the low 32 bits from
     * getLowFlags.
     */
    public boolean setFloatParam(int id, float value) {
        if (hasFlag(256L) && (id == 65547 || id == 65548)) {
            setValue(2, id | (long) ((Float.isNaN(value) ? 0.45F : value) * 100.0F) << 32);
            native_setData(4, native_getLong(4) & ~0xffffffffL | getLowFlags());
            return true;
        }
        return false;
    }

    protected String getSourcePath() {
        return getString(1);
    }

    @Override
    protected void setMediaPath(String path) {
        // The fallback applies only to a non-null path that does not start with main in any letter
        // case, that mediaExists reports missing, and only when the placeholder itself exists.
        if (path != null && !path.toLowerCase().startsWith("main") && !EnhanceVideoEditor.mediaExists(path)
                && EnhanceVideoEditor.mediaExists(EnhanceVideoEditor.getPlaceholderMedia())) {
            // 源文件不存在时改用占位媒体
            MediaInfo info = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getPlaceholderMedia(), info, null);
            // Size comes from the placeholder. setOrientation and setCropRect run before
            // fallbackPath is set, because after that setOrientation is ignored.
            setWidth(info.getWidth());
            setHeight(info.getHeight());
            // Media type 5 keeps its current orientation.
            if (getMediaType() != 5) {
                setOrientation(1);
            }
            EditorLog.w("AlvaZa(MediaObject)", "Media path " + path + " not exists.");
            setCropRect((Rect) null);
            fallbackPath = true;
            path = EnhanceVideoEditor.getPlaceholderMedia();
        }
        super.setMediaPath(path);
    }

    /**
     * Toggles bit 1 << 9 and marks the updater dirty only when the state actually changes.
     */
    protected void setFlag512(boolean flag, boolean send) {
        if (isFlag512() != flag) {
            if (flag) {
                setFlag(1 << 9);
            } else {
                clearFlag(1 << 9);
            }
            if (send) {
                this.updater.markDirty(1L);
            }
        }
    }

    /**
     * Bit 1 << 17 is kept only alongside 1 << 16: turning flag1 off clears both, so (false, true)
     * leaves neither bit set.
     */
    public void setFlagPair(boolean flag1, boolean flag2) {
        if (flag1) {
            setFlag(1 << 16);
            if (flag2) {
                setFlag(1 << 17);
            } else {
                clearFlag(1 << 17);
            }
        } else {
            clearFlag(1 << 16);
            clearFlag(1 << 17);
        }
        updater.markDirty(1L);
    }

    /**
     * Same pairing as setFlagPair on bits 1 << 19 and 1 << 20; setMirror(true) sets both.
     */
    public void applyMirror(boolean vertical, boolean horizontal) {
        if (vertical) {
            setFlag(1 << 19);
            if (horizontal) {
                setFlag(1 << 20);
            } else {
                clearFlag(1 << 20);
            }
        } else {
            clearFlag(1 << 19);
            clearFlag(1 << 20);
        }
        updater.markDirty(1L);
    }

    public void setMirror(boolean mirror) {
        applyMirror(mirror, true);
    }

    /**
     * Bit value 1, with no dirty mark.
     */
    public void setFlag1(boolean fn) {
        if (fn) {
            setFlag(1);
        } else {
            clearFlag(1);
        }
    }

    public void setEffect(final int id) {
        setEffectAt(id, null);
    }

    /**
     * Writes id into the given params object itself, then replaces all effects with that single
     * one.
     */
    public void setEffectAt(int id, EffectParams params) {
        if (params == null) {
            params = new EffectParams();
        }
        params.id = id;
        setEffects(Collections.singletonList(params));
    }

    public boolean isFlag512() {
        return hasFlag(1 << 9);
    }

    protected Rect getCropRect() {
        return getCropRectRaw();

    }

    public Rect getCropRectRaw() {

        // Decodes the packed rect that setRects stores under key 16.
        return getRectFromNative(native_getLong(16));

    }

    /**
     * Goes through setOutputRects, so the fallback caller check and the transform refresh both
     * apply.
     */
    public void setCropRectOnly(Rect crop) {
        setOutputRects(crop, null);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setPosition(int start, PointF anchor) {
        setPosition(start, start, anchor);
    }

    /**
     * Marks the updater dirty, unlike the constructor and refresh paths.
     */
    public void setPosition(int start, int duration, PointF anchor) {
        applyTransform(start, duration, anchor, true);
    }

    public void setPosition(int start, int duration) {
        setPosition(start, duration, new PointF(0.5f, 0.5f));
    }

    public void setTiming(int start, int end, int value) {
        super.setTiming(start, end, value, true);
    }

    public void setTimingValue(int value) {
        setTiming(-1, -1, value);
    }

    /**
     * Integer division truncates toward zero: 135 becomes 90 and -100 becomes -90. Only the low 32
     * bits of key 20 change; the high half is kept.
     */
    public void setRotation(int angle) {
        angle = (angle / 90) * 90;
        native_setData(20, (native_getLong(20) & 0xFFFFFFFF00000000L) | (angle & 0xFFFFFFFFL));
        updater.markDirty(1L);
    }

    public int getRotation() {
        return native_getInteger(20);
    }

    /**
     * Calls setFlagPair with true, so enabling sets bits 16 and 17 and disabling clears both.
     */
    public void setAutoRotate(boolean autoRotate) {
        setFlagPair(autoRotate, true);
    }

    /**
     * Clears arrays 5 and 6 first, then appends four points; low is -1, so array 6 stays empty.
     */
    public void setQuad(Quad2 quad) {
        clearQuad();
        setQuad(quad, -1, 0);
    }

    @Deprecated
    public void setQuad(Quad2 quad, int low, int high) {
        // Appends to array 5 without clearing, four entries per call, and zeros for a null quad.
        // With low >= 0 it also appends low | high << 32 to array 6.
        long last;
        if (quad != null) {
            native_setArrayData(5, -1, quad.firstPointBits());
            native_setArrayData(5, -1, quad.secondPointBits());
            native_setArrayData(5, -1, quad.thirdPointBits());
            last = quad.fourthPointBits();
        } else {
            last = 0L;
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
            native_setArrayData(5, -1, 0L);
        }
        native_setArrayData(5, -1, last);
        if (low >= 0) {
            native_setArrayData(6, -1, low | (long) high << 32);
        }
        updater.markDirty(1L);
    }

    @Deprecated
    public void clearQuad() {
        native_removeArrayData(5);
        native_removeArrayData(6);
    }

    public AnimationType getAnimation() {
        // Masks to the low 16 bits, which hold the animation ordinal; setAnimation's interpolator
        // half is not read here.
        return AnimationType.valueOf(native_getInteger(13) & 0xFFFF);
    }

    int getRawType() {
        return native_getInteger(11);
    }

    /**
     * Ignored entirely in fallback mode, for both the field and native value 1.
     */
    public void setOrientation(int orientation) {
        if (!fallbackPath) {
            this.orientation = orientation;
            setValue(1, orientation);
        }
    }


    /**
     * Writes key 21, which getZOrder reads, and marks the updater dirty.
     */
    public void setZOrder(int layerId) {
        native_setData(21, layerId);
        updater.markDirty(1L);
    }

    /**
     * Stores native handles under keys 12 and 11 without marking the updater dirty.
     */
    void setEndItem(OverlayItem encodeItem) {
        native_setData(12, encodeItem.getNativeHandle());
    }

    void setStartItem(OverlayItem item) {
        native_setData(11, item.getNativeHandle());
    }

    /**
     * Null or empty falls back to setEffect(0), which rebuilds with a single empty effect.
     * Otherwise the first effect resets the blob, later ones are appended at their own id, and the
     * first recorded index is synced into key 4 with a dirty mark.
     */
    public void setEffects(final List<EffectParams> effects) {
        if (effects == null || effects.size() == 0) {
            setEffect(0);
        } else {
            int i = 0, len = effects.size();
            while (i < len) {
                putEffect(effects.get(i).id,
                        effects.get(i), i == 0);
                i++;
            }
            syncKeyframeIndex(true);
        }

    }

    /**
     * Uses the crop when it is non-empty, otherwise the rotation-aware width over height; a 400 by
     * 300 crop gives 1.333.
     */
    public float getAspectRatio() {
        Rect rect = getCropRect();
        if (rect.isEmpty())
            return getWidth() / (float) getHeight();
        else
            return rect.width() / (float) rect.height();
    }

    @Override
    public float getDisAspectRatio(float ratio) {
        Rect rt = getSourceRect();
        // Orientation 0 with a non-empty source rect uses that rect's ratio instead.
        if (getOrientation() == 0 && !rt.isEmpty())
            return rt.width() / (float) rt.height();
        else
            return getAspectRatio();
    }

    @Override
    public int getWidth() {
        int tempWidth;
        // A rotation of 90 or 270, or their negatives, swaps raw width and height: raw 1920x1080
        // at 90 reports width 1080 and height 1920.
        if (getRotation() % 180 == 0) {
            tempWidth = getRawWidth();
        } else {
            tempWidth = getBaseSize();
        }

        return tempWidth;
    }

    /**
     * Unrotated width and height, taken straight from the superclass.
     */
    public int getRawWidth() {
        return super.getWidth();
    }

    public int getBaseSize() {
        return super.getHeight();
    }

    @Override
    public int getHeight() {
        int tempHeight;
        if (getRotation() % 180 == 0) {
            tempHeight = getBaseSize();
        } else {
            tempHeight = getRawWidth();
        }
        return tempHeight;
    }

    /**
     * Sets the unrotated raw dimensions.
     */
    public void setDimensions(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setRects(Rect crop, Rect dest) {
        // In fallback mode both rects are dropped, so keys 16 and 17 receive 0.
        if (fallbackPath) {
            dest = crop = null;
        }

        native_setData(16, crop != null ? packRect(crop) : 0);
        // For any animation other than STATIC, a non-empty crop with no usable destination is
        // copied into the destination: MOVE with crop (0,0,100,100) and a null dest writes that
        // same rect to key 17.
        if (getAnimation().ordinal() > AnimationType.STATIC.ordinal() && crop != null
                && !crop.isEmpty() && (dest == null || dest.isEmpty())) {
            dest = new Rect(crop);
        }
        native_setData(17, dest != null ? packRect(dest) : 0);
        updater.markDirty(1L);
    }

    /**
     * Keys 14 and 15 supply the rects that the curve mapping in applyTransform maps between.
     */
    public Rect getSourceRect() {
        return getRectFromNative(native_getLong(14));
    }

    public Rect getTargetRect() {
        return getRectFromNative(native_getLong(15));
    }

    @Override
    public void onPrepare(int start, int end, EnhanceVideoEditor editor) {
        // Republishes the first effect index without a dirty mark and resends the transform before
        // use.
        syncKeyframeIndex(false);
        refreshTransform();
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Reads orientation and then anchor. Orientation goes through setOrientation, so it is
        // dropped if fallbackPath is already set; the anchor is stored without a native write
        // until the next refreshTransform.
        super.readFromParcel(source);
        setOrientation(source.readInt());
        anchor = (PointF) source.readValue(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
        // readFromParcel reads the orientation and then this anchor back in the same order.
        dest.writeValue(anchor);

    }

    @Override
    public boolean setSize(int width, int height) {
        // Clears sizeFixed before delegating; the 1 << 14 flag from setSizeFixed is not touched.
        sizeFixed = false;
        return super.setSize(width, height);
    }

    /**
     * Value holder for one keyframe, written to parcels and to native payloads by writeTo. A NaN
     * scale means no scale has been set.
     */
    public static class KeyFrame implements Parcelable {
        private long time;
        private int flags;
        private int rotation;
        private RectF sizeRect;
        private RectF cropRect;
        private PointF anchorPoint = new PointF(.5f, .5f);
        private AnimationType animationType = AnimationType.MOVE;
        private Interpolator2 interpolatorType = Interpolator2.LINER;
        private Quad2 quad;
        private PointF position = new PointF();
        private float scale = Float.NaN;

        public KeyFrame setQuad(Quad2 quad) {
            // Copies the quad through Quad2's copy constructor.
            this.quad = new Quad2(quad);
            return this;
        }

        /**
         * Passes a null anchor, which replaces the centered default.
         */
        public KeyFrame(long time, RectF rect, int rotation) {
            this(time, rect, rotation, null);
        }

        public KeyFrame(long time, RectF rect, int rotation, PointF anchorPoint) {
            this.time = time;
            sizeRect = rect;
            this.rotation = rotation;
            // anchorPoint is stored as given, without a copy.
            this.anchorPoint = anchorPoint;
        }

        public int getRotation() {
            return rotation;
        }

        public KeyFrame setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Keeps the centered anchor default; sizeRect stays null.
         */
        public KeyFrame(long time, Quad2 quad) {
            this.time = time;
            setQuad(quad);
        }

        public KeyFrame(long time, PointF pos, float scale) {
            this.time = time;
            setPositionAndScale(pos, scale);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(time);
            dest.writeInt(this.flags);
            dest.writeInt(rotation);
            dest.writeParcelable(anchorPoint, flags);
            dest.writeParcelable(this.cropRect, flags);
            dest.writeParcelable(sizeRect, flags);
            dest.writeInt(this.animationType.ordinal());
            dest.writeInt(interpolatorType.ordinal());
            dest.writeParcelable(quad, flags);
        }

        protected KeyFrame(Parcel in) {
            time = in.readLong();
            flags = in.readInt();
            rotation = in.readInt();
            anchorPoint = in.readParcelable(PointF.class.getClassLoader());
            cropRect = in.readParcelable(RectF.class.getClassLoader());
            sizeRect = in.readParcelable(RectF.class.getClassLoader());
            // Enum ordinals go through the int valueOf overloads, so unknown values become STATIC
            // and LINER.
            animationType = AnimationType.valueOf(in.readInt());
            interpolatorType = Interpolator2.valueOf(in.readInt());
            quad = in.readParcelable(Quad2.class.getClassLoader());
        }

        public KeyFrame setFlags(int flags) {
            this.flags = flags;
            return this;
        }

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

        /**
         * Native layout: time as a long, flags, rotation, anchor, crop, size, animation and
         * interpolator ordinals, then the quad points.
         */
        protected void writeTo(PooledByteWriter writer) {
            writer.write(time);
            writer.write(flags);
            writer.write(rotation);
            writer.write(anchorPoint);
            writer.write(cropRect);
            writer.write(sizeRect);
            writer.write(animationType.ordinal());
            writer.write(interpolatorType.ordinal());
            // 无四边形时只写入一个空点
            PointF lastPoint;
            if (quad == null) {
                lastPoint = null;
            } else {
                writer.write(quad.getFirstPoint());
                writer.write(quad.getSecondPoint());
                writer.write(quad.getThirdPoint());
                lastPoint = quad.getFourthPoint();
            }
            writer.write(lastPoint);
        }

        public float getScale() {
            return scale;
        }

        /**
         * Returns early only when the point equals the current position and the scale matches and
         * is not NaN, so a NaN scale never takes this shortcut.
         */
        public KeyFrame setPositionAndScale(PointF pt, float scale) {
            if (this.position.equals(pt)
                    && (this.scale == scale && !Float.isNaN(scale))) {
                return this;
            }
            if (pt != null) {
                position = new PointF(pt.x, pt.y);
            }
            // Scale is capped at 32; NaN stays NaN.
            this.scale = Float.isNaN(scale) ? Float.NaN : Math.min(32f, scale);
            if (sizeRect == null) {
                sizeRect = new RectF();
            }
            // sizeRect holds the position as left and top and scale times 1000 as right and
            // bottom: (0.2, 0.3) at 1.5 gives (0.2, 0.3, 1500, 1500), and a scale of 40 is capped
            // to 32000. With NaN the rect is left as it was, empty if it was just created.
            if (!Float.isNaN(this.scale)) {
                sizeRect.set(position.x, position.y, this.scale * 1000,
                        this.scale * 1000);
            }
            return this;
        }
    }

    /**
     * Snapshot of the setPathWithCrop arguments, used for change detection and for the key 65546
     * payload.
     */
    private static class CropState {
        private int index;
        private int level;
        private Rect rect;

        public CropState(int index, int level, Rect rect) {
            this.index = index;
            this.level = level;
            // The rect is copied, so later changes to the caller's Rect do not affect the
            // comparison.
            this.rect = new Rect(rect);
        }

        public CropState(CropState obj) {
            this(obj.index, obj.level, obj.rect);
        }

        /**
         * Payload order: index, level, rect.
         */
        byte[] toBytes() {
            PooledByteWriter writer = PooledByteWriter.obtain();
            try {
                writer.write(index);
                writer.write(level);
                writer.write(rect);
                return writer.toByteArray();
            } finally {
                writer.recycle();
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Object.equals is identity, so the same instance matches at once; otherwise all three
            // fields must match.
            if (super.equals(obj))
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            CropState other = (CropState) obj;
            return !(!EditorUtils.isEqual(other.rect, rect)
                    || other.index != index || other.level != level);
        }
    }

    /**
     * Low 32 bits of key 4, the same half that syncKeyframeIndex replaces with the first recorded
     * effect index.
     */
    protected int getLowFlags() {
        return (int) (native_getLong(4) & 0xFFFFFFFFL);
    }


}
