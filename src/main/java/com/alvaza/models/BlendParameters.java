/*
 * Describes how two layers are blended, as a numeric blend code plus a flag telling whether the
 * main material leads. It has one subclass per mode. marshall writes the code, the flag, and then
 * any subclass payload through a pooled byte writer. unmarshall reads the code back, picks the
 * matching subclass and lets it read its own payload. Only Mask writes and reads extra data; each
 * subclass constructor sets the code and the flag.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.utils.PooledByteWriter;

public class BlendParameters {
    /**
     * These codes are what marshall writes and what unmarshall switches on, so each must stay
     * distinct and unchanged once data has been stored.
     */
    private static final int BLEND_SCREEN = 2;
    private static final int BLEND_CHROMA = 3;
    private static final int BLEND_MASK = 4;// 遮罩混合

    private static final int BLEND_DRAKEN = 9;// 变暗
    private static final int BLEND_OVERLAY = 10;// 覆盖
    private static final int BLEND_MULTIPLY = 11;// 乘数 (正片叠底）
    private static final int BLEND_LIGHTEN = 12;// 变亮
    private static final int BLEND_HARD_LIGHT = 13;// 强光
    private static final int BLEND_SOFT_LIGHT = 14;// 柔光
    private static final int BLEND_LINEAR_BURN = 15;// 线性加深
    private static final int BLEND_COLOR_BURN = 16;// 颜色加深
    private static final int BLEND_COLOR_DODGE = 17;// 颜色减淡
    /**
     * true 以主素材为主，
     * <p>
     * false 以blend 素材为主
     */
    protected final boolean mUseMain;
    /**
     * Fixed by the subclass constructor and written first by marshall; unmarshall relies on it
     * alone to pick the subclass.
     */
    protected final int mBlendType;


    protected BlendParameters(int type, boolean useMain) {
        mBlendType = type;
        mUseMain = useMain;
    }

    /**
     * Writes the blend code, the use-main flag and then the subclass payload through the
     * writeToParcel hook, and returns the bytes.
     */
    public byte[] marshall() {
        PooledByteWriter buffer = null;
        try {
            buffer = PooledByteWriter.obtain();
            buffer.writeInt(mBlendType);
            buffer.writeBoolean(mUseMain);
            writeToParcel(buffer);
            return buffer.toByteArray();
        } finally {
            if (null != buffer) {
                buffer.release();
            }
        }
    }

    /**
     * Reads the blend code from the wrapped range and returns a new instance of the matching
     * subclass, whose constructor supplies the use-main flag.
     */
    public static BlendParameters unmarshall(byte[] data, int start, int data_size) {
        PooledByteWriter buffer = null;
        try {
            buffer = PooledByteWriter.obtain();
            buffer.wrap(data, start, data_size);
            int type = buffer.readInt();
            // Called before any subclass payload is read, so Mask.readFromParcel starts after it.
            buffer.skipHeader();
            switch (type) {
                case BLEND_SCREEN:
                case BLEND_CHROMA:
                    // Code 2 and code 3 both give Screen; code 3 builds it with the chroma
                    // variant, so the code survives a round trip.
                    return new Screen(type == BLEND_CHROMA).readFromParcel(buffer);
                case BLEND_DRAKEN:
                    return new Darken();
                case BLEND_OVERLAY:
                    return new Overlay();
                case BLEND_MULTIPLY:
                    return new Multiply();
                case BLEND_LIGHTEN:
                    return new Lighten();
                case BLEND_HARD_LIGHT:
                    return new HardLight();
                case BLEND_SOFT_LIGHT:
                    return new SoftLight();
                case BLEND_LINEAR_BURN:
                    return new LinearBurn();
                case BLEND_COLOR_BURN:
                    return new ColorBurn();
                case BLEND_COLOR_DODGE:
                    return new ColorDodge();
                case BLEND_MASK:
                    return new Mask().readFromParcel(buffer);
                // An unknown code, such as one written by a newer mode, yields null rather than an
                // exception, so callers must handle null.
                default:
                    return null;
            }
        } finally {
            if (null != buffer) {
                buffer.release();
            }
        }
    }

    /**
     * The base type has no payload and returns itself; only Mask overrides this hook together with
     * writeToParcel.
     */
    protected BlendParameters readFromParcel(PooledByteWriter parcel) {
        return this;
    }

    protected void writeToParcel(PooledByteWriter parcel) {

    }

    /**
     * This overloads rather than overrides Object.equals, and compares only the code and flag. Two
     * Mask instances with different clip types therefore compare equal.
     */
    public boolean equals(BlendParameters object) {
        return object != null
                && mBlendType == object.mBlendType && mUseMain == object.mUseMain;
    }

    /**
     * Always built with use-main true; the no-argument form is the plain screen mode, code 2.
     */
    public static class Screen extends BlendParameters {
        public Screen() {
            this(false);
        }

        public Screen(boolean isChroma) {
            super(isChroma ? BLEND_CHROMA : BLEND_SCREEN, true);
        }

    }

    public static class Darken extends BlendParameters {
        public Darken() {
            super(BLEND_DRAKEN, true);
        }
    }

    public static class Overlay extends BlendParameters {
        public Overlay() {
            super(BLEND_OVERLAY, true);
        }
    }

    public static class Multiply extends BlendParameters {
        public Multiply() {
            super(BLEND_MULTIPLY, true);
        }
    }

    public static class Lighten extends BlendParameters {
        public Lighten() {
            super(BLEND_LIGHTEN, true);
        }
    }

    public static class HardLight extends BlendParameters {
        public HardLight() {
            super(BLEND_HARD_LIGHT, true);
        }
    }

    public static class SoftLight extends BlendParameters {
        public SoftLight() {
            super(BLEND_SOFT_LIGHT, true);
        }
    }

    public static class LinearBurn extends BlendParameters {
        public LinearBurn() {
            super(BLEND_LINEAR_BURN, true);
        }
    }

    public static class ColorBurn extends BlendParameters {
        public ColorBurn() {
            super(BLEND_COLOR_BURN, true);
        }
    }

    public static class ColorDodge extends BlendParameters {
        public ColorDodge() {
            super(BLEND_COLOR_DODGE, true);
        }
    }

    /**
     * The only mode built with use-main false, meaning the blend material leads. It also carries a
     * clip type in its payload.
     */
    public static class Mask extends BlendParameters {
        private BlendEffectObject.EffectMaskClipType maskClipType;

        public BlendEffectObject.EffectMaskClipType getMaskClipType() {
            return maskClipType;
        }

        public Mask setMaskClipType(BlendEffectObject.EffectMaskClipType clipType) {
            maskClipType = clipType;
            return this;
        }

        public Mask() {
            this(BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR);
        }

        public Mask(BlendEffectObject.EffectMaskClipType ClipType) {
            super(BLEND_MASK, false);
            maskClipType = ClipType;
        }

        @Override
        protected void writeToParcel(PooledByteWriter parcel) {
            super.writeToParcel(parcel);
            // Top-bottom is stored as 2; left-right and null are both stored as 1.
            parcel.writeInt(maskClipType == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB ? 2 : 1);

        }

        @Override
        protected BlendParameters readFromParcel(PooledByteWriter parcel) {
            // Any value other than 2, including 1, decodes to left-right.
            int tmp = parcel.readInt();
            if (tmp == 2) {
                maskClipType = BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB;
            } else {
                maskClipType = BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR;
            }
            return this;
        }

    }
}
