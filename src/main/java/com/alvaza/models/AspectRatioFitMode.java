/*
 * Three ways to fit media to a frame; MediaObject starts with KEEP_ASPECTRATIO.
 */
package com.alvaza.models;

/**
 * How media fits a frame of another shape: stretched, fitted inside, or covering it.
 */
public enum AspectRatioFitMode {
    IGNORE_ASPECTRATIO,
    KEEP_ASPECTRATIO,
    KEEP_ASPECTRATIO_EXPANDING
}
