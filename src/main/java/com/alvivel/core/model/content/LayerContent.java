package com.alvivel.core.model.content;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;

/**
 * What a layer draws, of a given size. An effect prepares it, then draws it plainly or through a
 * mesh of vertices.
 */
public abstract class LayerContent {
    private final int width;
    private final int height;
    /**
     * Whether the content is drawn from a hardware copy.
     */
    protected boolean _hard;

    protected LayerContent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A content of the same size as the given one.
     */
    protected LayerContent(LayerContent layer) {
        this(layer.getWidth(), layer.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Makes the content ready to draw; forceHard asks for a hardware copy.
     */
    public void prepare(boolean forceHard) {
        _hard = _hard || forceHard;
    }

    public boolean canDrawMesh() {
        return true;
    }

    public abstract boolean draw(Canvas canvas, Paint paint);

    public abstract boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint);

    public abstract void release();
}
