/*
 * Rebuilds frame paths as name plus index, which match ApngExtractFrames output only when name is
 * the source's name less its extension, and keeps the paths that exist; an unreadable file gives
 * an empty list and a duration of 0.
 */
package com.dalrivio.veflow.helper.apng

import java.io.File

/**
 * The frames ApngExtractFrames wrote for an animated PNG, in order, and the time each is shown
 * (seconds, from the first frame's delay).
 */
class ApngInfo(val frameList: List<String>, val itemDuration: Float) {

    companion object {
        @JvmStatic
        fun createApng(file: File, name: String): ApngInfo {
            val chunks = ApngExtractFrames.readChunks(file) ?: emptyList()
            val frames = ApngExtractFrames.readFrames(chunks)
            val list = frames.indices.map { File(file.parentFile, "$name$it.png").absolutePath }
                .filter { File(it).exists() }
            return ApngInfo(list, frames.firstOrNull()?.delay ?: 0f)
        }
    }
}
