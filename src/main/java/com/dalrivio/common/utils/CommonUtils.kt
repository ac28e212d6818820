/*
 * Stateless helpers, exposed to Java as static methods through @JvmStatic.
 */
package com.dalrivio.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.dalrivio.common.bean.Permission
import java.security.MessageDigest
import java.util.UUID

object CommonUtils {
    /**
     * Uses the system density and adds 0.5 before truncating, which rounds the result; e.g. 3 dp
     * at density 2.5 gives 8 px.
     */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** The download key of an item: the MD5 of its id and its file, in hex. */
    @JvmStatic
    fun getKey(id: String?, file: String?): String {
        // A null part becomes the text "null"; the bar keeps ("ab", "c") and ("a", "bc") apart.
        val digest = MessageDigest.getInstance("MD5").digest("$id|$file".toByteArray())
        // Each byte becomes two lowercase hex digits, 32 characters in all.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** The [permission] still to ask for, or null when it is granted already. */
    @JvmStatic
    fun getPermission(context: Context, permission: String): Permission? =
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) null
        else Permission(permission)

    /**
     * 32 hex characters: the UUID without its four hyphens.
     */
    @JvmStatic
    fun getRandomId(): String = UUID.randomUUID().toString().replace("-", "")

    /** The screen width in pixels. */
    @JvmStatic
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
