/*
 * Turns content or file Uri strings into absolute file paths and checks whether a string is a Uri.
 * Both delegate to the library UriUtils.
 */
package com.dalrivio.veflow.utils

import android.content.Context
import android.net.Uri

object UriUtils {

    /*
     * content / file Uri 统一转为绝对路径
     * */
    @JvmStatic
    fun getAbsolutePath(context: Context, pathOUri: String): String {
        // Only strings starting with "content" or "file" are parsed. Anything else is returned as
        // given.
        return if (pathOUri.startsWith("content") || pathOUri.startsWith("file")) {
            val uri = Uri.parse(pathOUri)
            getAbsolutePath(context, uri)
        } else {
            pathOUri
        }
    }

    @JvmStatic
    fun isUri(uriString: String): Boolean {
        return com.alvaza.utils.UriUtils.isUri(uriString)
    }

    @JvmStatic
    fun getAbsolutePath(context: Context, uri: Uri): String {
        return com.alvaza.utils.UriUtils.getUriLegacyPath(context, uri)
    }
}
