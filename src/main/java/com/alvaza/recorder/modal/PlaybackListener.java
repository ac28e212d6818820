package com.alvaza.recorder.modal;

/**
 * Follows the recording: paused or running, and its speed.
 */
public interface PlaybackListener {
    /**
     * @param active true while the recording is paused or stopped
     * @param start  true when a new recording starts
     */
    void onStateChanged(boolean active, boolean start);

    /**
     * @param rate the recording speed; music plays at its reciprocal
     */
    void onSpeedChanged(double rate);
}
