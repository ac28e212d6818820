/*
 * Holds an image string and a string array of rectangles, both set only by the constructor.
 */
package com.valvalin.kapic.face;

public class RepairPictureBody {

    private String image;

    private String[] rectangle;



    public RepairPictureBody(String image, String[] rectangle) {
        this.image = image;
        this.rectangle = rectangle;
    }
}
