package com.alvaza.recorder.api;

/**
 * Stand-in for the recorder's custom video source (fed to the device's encoder); the recorder
 * hands one out and nothing feeds it.
 */
public interface IRecorderSourceCustom {
}
