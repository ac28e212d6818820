/*
 * An unchecked exception, so callers of a snapshot need not declare or catch it.
 */
package com.alvaza.exception;

/**
 * Thrown when a snapshot, which blocks until the frame is drawn, is asked for on the main thread.
 */
public class SnapshotOnMainThreadException extends RuntimeException {

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
