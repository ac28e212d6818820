/*
 * Playback contract shared by a player's users, with listener types for prepare, completion,
 * position, error, seek and info events; an implementation reports through whichever listeners
 * were set.
 */
package com.alvaza;

/**
 * Playback controls shared by the video view and the audio timeline. Times are in seconds.
 */
public interface PlayerControl {

    void build();

    void start();

    /**
     * fromTime is in seconds, like every time in this interface.
     */
    void start(float fromTime);

    void pause();

    void stop();

    void reset();

    void seekTo(float seekTime);

    boolean isPlaying();

    float getDuration();

    float getCurrentPosition();

    void setOnPlaybackListener(PlayerListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnInfoListener(OnInfoListener listener);

    /**
     * Playback events. Only {@link #onPlayerPrepared()} must be written; the three-argument error
     * callback hands on to the two-argument one, which reports the error as not handled.
     */
    abstract class PlayerListener {

        public abstract void onPlayerPrepared();

        public void onPlayerCompletion() {
        }

        public void onGetCurrentPosition(float position) {
        }

        public boolean onPlayerError(int what, int extra) {
            return false;
        }

        /**
         * An implementation can pass a message here, and a listener that overrides only the
         * two-argument form still gets the call, without the message.
         */
        public boolean onPlayerError(int what, int extra, String message) {
            return onPlayerError(what, extra);
        }
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra, Object obj);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(float position);
    }
}
