/*
 * Defines one compile-time string constant, TYPE_CLOUD_MUSIC, for shared use.
 */
package com.dalrivio.music.api

object ApiConfig {
    const val TYPE_CLOUD_MUSIC = "cloud_music"
}
