/*
 * Kinds of media, each with an integer value; MediaInfo parcels them by name.
 */
package com.lannovo.album.api.bean

enum class MediaType(val value: Int) {
    TYPE_WORD(0),
    TYPE_IMAGE(1),
    TYPE_VIDEO(2)

}
