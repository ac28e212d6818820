package com.lannovo.album.uisdk.bean

import com.lannovo.album.api.bean.MediaType

/**
 * One image or video of the device's media store.
 */
data class AlbumItem(val path: String, val duration: Long, val type: MediaType)
