package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * Stand-in for the media engine's GPU drawing layer (a renderer, not rebuilt; see README): it wraps
 * android.graphics and draws in software.
 */
public class Canvas extends android.graphics.Canvas {

    public Canvas() {
    }

    public Canvas(Bitmap bitmap) {
        super(bitmap);
    }

    public Canvas(BitmapEx bitmap) {
        super(bitmap.getBitmap());
    }

    public void drawBitmap(BitmapEx bitmap, float left, float top, android.graphics.Paint paint) {
        drawBitmap(bitmap.getBitmap(), left, top, paint);
    }

    public void drawNode(RenderNode node) {
        drawNode(node, null);
    }

    /** Draws what the node recorded, through the given paint or else the node's layer paint. */
    public void drawNode(RenderNode node, Paint paint) {
        if (node != null && node.getContent() != null) {
            drawBitmap(node.getContent(), 0, 0, paint != null ? paint : node.getLayerPaint());
        }
    }
}
