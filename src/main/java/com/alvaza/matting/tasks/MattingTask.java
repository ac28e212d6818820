/*
 * Handle for an asynchronous matting operation, with result and exception getters and chainable
 * listener registration.
 */
package com.alvaza.matting.tasks;

public abstract class MattingTask<TResult> {
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract MattingTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract MattingTask<TResult> addOnFailureListener(OnFailureListener listener);
}
