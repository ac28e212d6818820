/*
 * Takes its path through MediaObject's constructor, which may refuse it with
 * InvalidArgumentException, and adds no state of its own.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

/** A moving watermark: a picture or clip laid over the whole output like a picture in picture. */
public class WatermarkEx extends MediaObject {
    public WatermarkEx(String path) throws InvalidArgumentException {
        super(path);
    }
}
