/*
 * Carries a mask for ExtraDrawFrame.drawFrameWithMask as either a raw ByteBuffer or a Bitmap,
 * recording its size and channel count.
 */
package com.alvaza.models;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 纹理绘制蒙板数据对象
 * <p/>
 * {@link ExtraDrawFrame#drawFrameWithMask(ExtraDrawMaskFrame, ExtraDrawMaskFilterConfig)}
 */
public class ExtraDrawMaskFrame {
    private int height;

    private int width;

    private int channel;

    /**
     * Holds 0 for buffer data and 1 for bitmap data; read this before choosing getBuffer or
     * getBitmap, since the other one is null.
     */
    private int maskDataType;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getMaskDataType() {
        return maskDataType;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getChannel() {
        return channel;
    }

    private ByteBuffer buffer;

    private Bitmap bitmap;

    public ExtraDrawMaskFrame(ByteBuffer buffer, int width, int height) {
        this(buffer, width, height, 1);
    }

    public ExtraDrawMaskFrame(ByteBuffer buffer, int width, int height, int channel) {
        maskDataType = 0;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.channel = channel;
    }

    public ExtraDrawMaskFrame(Bitmap bitmap) {
        maskDataType = 1;
        this.bitmap = bitmap;
        this.buffer = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // For example, an ALPHA_8 bitmap gives 1 channel, and any other config, such as ARGB_8888,
        // gives 4.
        this.channel = bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
    }
}
