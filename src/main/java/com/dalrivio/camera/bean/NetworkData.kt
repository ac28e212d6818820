package com.dalrivio.camera.bean

/**
 * A filter of the file server: its lookup picture [file] and its [cover].
 */
data class NetworkData(val id: String, val name: String?, val file: String, val cover: String?)

/**
 * A file server reply: [code] 0 is success.
 */
data class Response<T>(val code: Int, val msg: String?, val data: T?)
