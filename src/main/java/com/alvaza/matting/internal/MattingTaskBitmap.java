/*
 * Runs one matting call off the main thread and reports its outcome on the main thread. execute
 * submits the task to the shared MattingThreadPool. run then calls MattingerImpl.processSync on a
 * worker thread and stores the result. It posts the success listeners to a main-looper Handler for
 * a non-null result, or creates an InvalidStateException and posts the failure listeners. The
 * listener lists are read only when the posted runnable runs, so listeners added after that are
 * not called, though getResult and getException still report the outcome.
 */
package com.alvaza.matting.internal;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.matting.tasks.OnFailureListener;
import com.alvaza.matting.tasks.OnSuccessListener;

import java.util.LinkedList;

public class MattingTaskBitmap extends MattingTask<MattingResult> implements Runnable {
    private MattingResult result;
    private Exception exception;
    private InputImage inputImage;
    private LinkedList<OnSuccessListener<? super MattingResult>> successListeners;
    private LinkedList<OnFailureListener> failureListeners;
    private MattingerImpl mattinger;
    private Handler handler;

    public MattingTaskBitmap(InputImage inputImage, MattingerImpl mattinger) {
        this.inputImage = inputImage;
        this.successListeners = new LinkedList<>();
        this.failureListeners = new LinkedList<>();
        this.mattinger = mattinger;
        // Bound to the main looper, so callbacks run on the main thread whichever thread built the
        // task.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public MattingTask<MattingResult> execute() {
        // Returns at once. The pool's discard-oldest policy can later drop this task while it is
        // queued, and then no listener is ever called.
        MattingThreadPool.instance().execute(this);
        return this;
    }

    @Override
    public MattingResult getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }


    @Override
    public MattingTask<MattingResult> addOnSuccessListener(OnSuccessListener<? super MattingResult> listener) {
        successListeners.add(listener);
        return this;
    }

    @Override
    public MattingTask<MattingResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }


    @Override
    public void run() {
        result = mattinger.processSync(inputImage);
        if (result != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnSuccessListener<? super MattingResult> successListener : successListeners) {
                        successListener.onSuccess(result);
                    }
                }
            });
        } else {
            // A null result is the only failure signal from processSync, so a generic exception is
            // made for the failure listeners and getException.
            exception = new InvalidStateException("Matting failed.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnFailureListener failureListener : failureListeners) {
                        failureListener.onFailure(exception);
                    }
                }
            });
        }
    }
}
