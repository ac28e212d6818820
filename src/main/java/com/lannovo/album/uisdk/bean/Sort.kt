package com.lannovo.album.uisdk.bean

/**
 * A category of the file server's typeData list.
 */
data class Sort(val id: String, val name: String)
