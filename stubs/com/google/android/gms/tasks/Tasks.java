package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks (not served on Maven Central): makes finished tasks.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
