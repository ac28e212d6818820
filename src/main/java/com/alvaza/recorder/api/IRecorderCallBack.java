/*
 * The listener the app gives the recorder for preparation, recording start and end, periodic
 * status and camera events. Each event carries a result code.
 */
package com.alvaza.recorder.api;

/**
 * Recorder events, called on the main thread. A result of {@link #RESULT_SUCCESS} means success;
 * any other result is an error, with resultInfo telling it.
 */
public interface IRecorderCallBack {
    int RESULT_SUCCESS = 0;

    /**
     * The camera preview is ready (or failed to start).
     */
    void onPrepared(int result, String resultInfo);

    /**
     * Reports whether recording started, with the same result convention.
     */
    void onRecordBegin(int result, String resultInfo);

    /**
     * @param resultInfo on success, the path of the recorded file
     */
    void onRecordEnd(int result, String resultInfo);

    /**
     * @param position recorded time in milliseconds
     */
    void onGetRecordStatus(int position, int recordFPS, int delayed);

    /**
     * The camera was opened or switched.
     */
    void onCamera(int result, String resultInfo);
}
