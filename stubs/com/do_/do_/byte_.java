package com.do_.do_;

/**
 * Stand-in for the animation player's image asset (the player is not served; its obfuscated
 * names are the ones the SDK calls): the slot a layer fills with a picture. This() and thing()
 * are its width and height, of() the id layers refer to it by, I() its folder and darkness() its
 * file name within the composition's images.
 */
public class byte_ {
    private final String id;
    private final int width;
    private final int height;
    private final String folder;
    private final String fileName;

    public byte_(String id, int width, int height, String folder, String fileName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.folder = folder;
        this.fileName = fileName;
    }

    public int This() {
        return width;
    }

    public int thing() {
        return height;
    }

    public String of() {
        return id;
    }

    public String I() {
        return folder;
    }

    public String darkness() {
        return fileName;
    }
}
