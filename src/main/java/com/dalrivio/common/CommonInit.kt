package com.dalrivio.common

import android.annotation.SuppressLint
import android.content.Context

/**
 * Entry of the common library: keeps the application context for the utilities that need one.
 * Only the first call counts; the SDK parts call it from their own init.
 */
@SuppressLint("StaticFieldLeak")
object CommonInit {
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        if (this.context == null) {
            this.context = context.applicationContext ?: context
        }
    }
}
