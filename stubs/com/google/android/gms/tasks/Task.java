package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (not served on Maven Central), as ML Kit's stand-in hands it
 * back: the work is already done when the task is made, so each listener added is called at once
 * with the result or the failure.
 */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            // Runs at once here; Play services posts listeners to the main thread.
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
