/*
 * Callback that receives the exception of a failed matting task.
 */
package com.alvaza.matting.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
