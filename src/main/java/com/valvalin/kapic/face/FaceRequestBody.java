/*
 * Holds an image, its type, its quality control, an action type and an optional target as private
 * fields with no accessors.
 */
package com.valvalin.kapic.face;

public class FaceRequestBody {

    private String image;
    private String image_type;
    private String quality_control;
    private String action_type;
    private String target;


    /**
     * This four-argument form leaves target null.
     */
    public FaceRequestBody(String image, String image_type, String quality_control, String action_type) {
        this.image = image;
        this.image_type = image_type;
        this.quality_control = quality_control;
        this.action_type = action_type;
    }

    public FaceRequestBody(String image, String image_type, String quality_control, String action_type, String target) {
        this.image = image;
        this.image_type = image_type;
        this.quality_control = quality_control;
        this.action_type = action_type;
        this.target = target;
    }
}
