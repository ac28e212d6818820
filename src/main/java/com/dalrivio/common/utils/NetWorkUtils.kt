/*
 * The connectivity check DownloadManager runs before a download starts.
 */
package com.dalrivio.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {
    /** Whether a network is connected. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        // A missing connectivity service counts as not connected.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network gives null, which counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
