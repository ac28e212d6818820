/*
 * Holds one settable base address: ServerConfig.URL with a trailing slash.
 */
package com.lannovo.album.api

import com.dalrivio.common.ServerConfig

/**
 * AlbumConfig 相册配置: the file server of materials and fonts.
 */
class AlbumConfig {
    var baseUrl: String = ServerConfig.URL + "/"
}
