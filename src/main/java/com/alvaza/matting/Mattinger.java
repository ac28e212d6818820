/*
 * Declares a matting session: asynchronous and blocking processing of an input image, and close to
 * release it.
 */
package com.alvaza.matting;

import com.alvaza.matting.tasks.MattingTask;

/**
 * A matting session made by {@link MattingerFactory}; close() releases its model.
 */
public interface Mattinger {

    /**
     * Runs on the matting thread pool; the listeners of the returned task get the result.
     */
    MattingTask<MattingResult> process(InputImage inputImage);

    /**
     * Runs on the calling thread; null when matting fails.
     */
    MattingResult processSync(InputImage inputImage);

    void close();
}
