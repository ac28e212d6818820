/*
 * Exercises PathUtils on a temporary folder. checkPath creates folders with or without a .nomedia
 * marker, getFolderSize sums files through subfolders, and getFilePath, fileExists and isContains
 * work on the results. The finally block removes the folder whatever fails.
 */
package com.dalrivio.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class PathUtilsTest {
    @Test
    fun foldersAreMadeMeasuredAndJoined() {
        val root = Files.createTempDirectory("paths").toFile()
        try {
            val music = File(root, "music")
            PathUtils.checkPath(music)
            assertTrue(File(music, ".nomedia").exists())
            // Passing true creates the folder without the marker.
            PathUtils.checkPath(File(root, "draft"), true)
            assertFalse(File(root, "draft/.nomedia").exists())

            File(music, "a.mp3").writeBytes(ByteArray(1500))
            File(root, "draft/x").mkdirs()
            File(root, "draft/x/config.json").writeBytes(ByteArray(500))
            // 1500 bytes in music plus 500 in draft/x gives 2000, so the size counts nested files
            // and the empty .nomedia adds nothing.
            assertEquals(2000L, PathUtils.getFolderSize(root))
            // A folder that does not exist measures 0 rather than failing.
            assertEquals(0L, PathUtils.getFolderSize(File(root, "none")))

            val path = PathUtils.getFilePath(music.path, "a.mp3")
            assertEquals(File(music, "a.mp3").absolutePath, path)
            assertTrue(PathUtils.fileExists(path))
            // A null folder yields an empty path, which fileExists then reports as absent.
            assertEquals("", PathUtils.getFilePath(null, "a.mp3"))
            assertFalse(PathUtils.fileExists(""))
            // The match ignores case.
            assertTrue(PathUtils.isContains("Config.JSON", "config.json"))
        } finally {
            root.deleteRecursively()
        }
    }
}
