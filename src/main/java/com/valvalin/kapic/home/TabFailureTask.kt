/*
 * UI-thread Runnable for a failed category request. It prints the exception's stack trace.
 */
package com.valvalin.kapic.home

import java.io.IOException

internal class TabFailureTask(private val e: IOException) : Runnable {
    override fun run() {
        e.printStackTrace()
    }
}
