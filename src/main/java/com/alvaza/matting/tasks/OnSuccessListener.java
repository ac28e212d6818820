/*
 * Callback that receives the result of a successful matting task.
 */
package com.alvaza.matting.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
