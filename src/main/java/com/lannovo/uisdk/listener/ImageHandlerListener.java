package com.lannovo.uisdk.listener;

/**
 * The image editor as its menu handlers see it.
 */
public interface ImageHandlerListener {
}
