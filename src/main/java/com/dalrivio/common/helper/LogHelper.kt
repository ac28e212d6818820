/*
 * Error-level logging of throwables with their stack traces.
 */
@file:JvmName("LogHelper")

package com.dalrivio.common.helper

import android.util.Log

private const val TAG = "Common"

/** Logs [e] with its stack trace under [tag]. */
fun log(e: Throwable, tag: String = TAG) {
    Log.e(tag, e.message ?: e.toString(), e)
}

/**
 * Without its own JVM name, this would clash with log(Throwable, String) in the same class.
 */
@JvmName("logThis")
fun Throwable.log(tag: String = TAG) = log(this, tag)
