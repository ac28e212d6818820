/*
 * Write-only request holder; with no getters, its image and type are reachable only through
 * reflective serialisation such as Gson.
 */
package com.valvalin.kapic.face;

/**
 * Body of an image-service request: the image as Base64 and the kind of processing.
 */
public class FaceDongManBody {
    private String image;
    private String type;

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }
}
