package com.alvaza.recorder.api;

/**
 * A recorder listener that the recorder keeps; the app implements none.
 */
public interface IRecorderInfoCallBack {
}
