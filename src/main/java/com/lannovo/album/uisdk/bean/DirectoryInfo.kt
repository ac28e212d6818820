package com.lannovo.album.uisdk.bean

/**
 * A media folder (the store's bucket): an empty id stands for all folders.
 */
data class DirectoryInfo(val id: String, val name: String, val cover: String, val count: Int)
