package com.alvaza.graphics;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class RenderNode {

    private final String name;
    private BitmapEx content;
    private Paint layerPaint;

    private RenderNode(String name) {
        this.name = name;
    }

    public static RenderNode create(String name) {
        return new RenderNode(name);
    }

    /** Begins recording: a canvas over a fresh width x height layer. */
    public Canvas start(int width, int height) {
        if (content != null && (content.getWidth() != Math.max(1, width) || content.getHeight() != Math.max(1, height))) {
            content.recycle();
            content = null;
        }
        if (content == null) {
            content = BitmapEx.createBitmap(width, height, BitmapEx.Config.ARGB_8888);
        } else {
            content.getBitmap().eraseColor(0);
        }
        return new Canvas(content);
    }

    public void end(Canvas canvas) {
    }

    public BitmapEx getContent() {
        return content;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    public void setLayerPaint(Paint paint) {
        layerPaint = paint;
    }

    public void destroy() {
        if (content != null) {
            content.recycle();
            content = null;
        }
    }

    @Override
    public String toString() {
        return "RenderNode(" + name + ")";
    }
}
