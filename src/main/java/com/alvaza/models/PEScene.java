package com.alvaza.models;

/** The one picture of a picture edit (VirtualImage), which becomes the edit's only scene. */
public class PEScene {
    private PEImageObject image;

    public PEScene setPEImage(PEImageObject image) {
        this.image = image;
        return this;
    }

    public PEImageObject getPEImageObject() {
        return image;
    }

    /** The scene side of this picture edit. */
    public PEScene getInternal() {
        return this;
    }

    /** A new empty scene for the edit; the caller adds the picture. */
    public Scene toScene() {
        return new Scene();
    }
}
