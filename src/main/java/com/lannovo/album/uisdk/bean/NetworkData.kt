package com.lannovo.album.uisdk.bean

/**
 * One entry of the file server's appData list.
 */
data class NetworkData(
    val id: String,
    val name: String,
    val file: String,
    val cover: String,
    val duration: Long
)
