package com.lannovo.uisdk.Interface;

/**
 * A menu part of the image editor.
 */
public interface Ioff {
}
