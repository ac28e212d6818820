/*
 * Gson-filled reply of the image service. The processed image arrives either at the top level or
 * inside result, and a failure arrives as error_code with error_msg.
 */
package com.valvalin.kapic.face;

/**
 * Reply of the image service: the processed image, or an error code and message.
 */
public class FaceResp {
    /**
     * Left at 0 when the reply has no error_code.
     */
    private int error_code;
    private String error_msg;
    private String image;
    /**
     * Checked before the top-level image in FaceChangeAgeActivity.toResult.
     */
    private Result result;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getImage() {
        return image;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String merge_image;
        private String image;

        public String getMerge_image() {
            return merge_image;
        }

        public String getImage() {
            return image;
        }
    }
}
