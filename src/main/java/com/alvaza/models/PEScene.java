/*
 * Holds the picture of a picture edit and what lies under it, which is either a background media
 * or a plain colour.
 */
package com.alvaza.models;

/** The one picture of a picture edit (VirtualImage), which becomes the edit's only scene. */
public class PEScene {
    private PEImageObject image;
    private PEImageObject background;
    private int backgroundColor;

    public PEScene setPEImage(PEImageObject image) {
        this.image = image;
        return this;
    }

    public PEImageObject getPEImageObject() {
        return image;
    }

    /** The media laid under the picture, or null. */
    public PEImageObject getBackground() {
        return background;
    }

    /** The colour under the picture when it has no background media. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets only the media; any colour set earlier is kept and is used again if the media is later
     * cleared.
     */
    public PEScene setBackground(PEImageObject background) {
        this.background = background;
        return this;
    }

    /**
     * Clearing the media makes the colour the only background, so the last colour call wins over
     * an earlier media.
     */
    public PEScene setBackground(int color) {
        this.backgroundColor = color;
        this.background = null;
        return this;
    }

    /** The scene side of this picture edit. */
    public PEScene getInternal() {
        return this;
    }

    /** A new empty scene for the edit; the caller adds the picture. */
    public Scene toScene() {
        // None of this object's picture or background is carried into the returned Scene.
        return new Scene();
    }
}
