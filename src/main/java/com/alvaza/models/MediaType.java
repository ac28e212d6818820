/*
 * Marks whether a media file holds a still image or a video.
 */
package com.alvaza.models;

/**
 * Kind of a media file.
 */
public enum MediaType {
    MEDIA_IMAGE_TYPE,
    MEDIA_VIDEO_TYPE
}
