package com.alvaza.models;

/**
 * 对蒙板对象进行额外处理
 * {@link ExtraDrawFrame#drawFrameWithMask(ExtraDrawMaskFrame, ExtraDrawMaskFilterConfig)}
 */
public class ExtraDrawMaskFilterConfig {
        public float sigmaSpace;
        public float sigmaColor;
        public float coverageMin;
        public float coverageMax;
        public float lightWrapping;
        public int blendMode;
        /**
         * A bit set of the BIT_* values below. Each setter changes only its own bit.
         */
        public int flags;

    /**
     * After construction, only the flip-Y bit is set, and blendMode 0 is BLEND_MODE_SCREEN.
     */
    public ExtraDrawMaskFilterConfig() {
        sigmaSpace = 1.5f;
        sigmaColor = 0.35f;
        coverageMin = 0.14f;
        coverageMax = 0.75f;
        lightWrapping = 0.12f;
        setFlipY(true);
    }

    /**
     * 反转遮罩
     *
     * @param bRevert
     * @return
     */
    public ExtraDrawMaskFilterConfig setRevert(boolean bRevert) {
        if (bRevert) {
            flags |= BIT_REVERT;
        } else {
            flags &= ~BIT_REVERT;
        }

        return this;
    }


    /**
     * Y轴是否翻转(默认true)
     *
     * @param bFlipY true表示绘制翻转了  图像在OpenGL中读取 需要翻转后才能显示
     * @return
     */
    public ExtraDrawMaskFilterConfig setFlipY(boolean bFlipY) {
        if (bFlipY) {
            flags |= BIT_FLIPY;
        } else {
            flags &= ~BIT_FLIPY;
        }

        return this;
    }

    /**
     * 是否以灰度模式处理蒙板效果
     *
     * @param bUseGrayMode
     * @return
     */
    public ExtraDrawMaskFilterConfig setGrayMode(boolean bUseGrayMode) {
        if (bUseGrayMode) {
            flags |= BIT_GRAY;
        } else {
            flags &= ~BIT_GRAY;
        }

        return this;
    }

    /**
     * back-and-forth resembling to FFT
     * that produces transition between the object and the background
     */
    public static final int BLEND_MODE_SCREEN = 0;
    /**
     * linear dodge resembling to FFT
     * that produces more distinct objects transition
     * not a really good solution considering antialiased edges
     */
    public static final int BLEND_MODE_LINEAR_DODGE = 1;

    /**
     * These bit positions are what the flags field carries into drawFrameWithMask. Renumbering
     * them changes the meaning of every flags value already built.
     */
    private static final int BIT_FLIPY = 1 << 0;
    private static final int BIT_REVERT = 1 << 1;
    private static final int BIT_GRAY = 1 << 2;

}
