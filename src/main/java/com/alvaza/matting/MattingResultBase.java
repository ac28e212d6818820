/*
 * Pairs matting data of any type T with its width and height, all fixed at construction.
 */
package com.alvaza.matting;

/**
 * A matting result: the data and its size.
 */
public abstract class MattingResultBase<T> {
    public final T data;
    public final int width;
    public final int height;

    protected MattingResultBase(T data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
