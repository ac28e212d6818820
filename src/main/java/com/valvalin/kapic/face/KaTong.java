/*
 * Immutable pair of a style's tag and a picture resource id, both fixed at construction.
 */
package com.valvalin.kapic.face;

/**
 * One selectable style: the tag sent to the server and the picture shown for it.
 */
public class KaTong {
    private final int tag;
    private final int res;

    public KaTong(int tag, int res) {
        this.tag = tag;
        this.res = res;
    }

    public int getTag() {
        return tag;
    }

    public int getRes() {
        return res;
    }
}
