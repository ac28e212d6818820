/*
 * Sets and reads AppCompat's process-wide default night mode; the three setters differ only in the
 * mode they pass.
 */
package com.dalrivio.common.helper

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate

/**
 * The app's skin: the system's day/night mode, or day or night forced.
 */
object SkinProxy {
    fun loadSkinDefault() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    fun loadSkinDay() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    fun loadSkinNight() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

    /** Whether the skin in force for [context] is the dark one. */
    fun isDark(context: Context): Boolean = when (AppCompatDelegate.getDefaultNightMode()) {
        // Forced modes answer at once; any other mode, such as follow-system, reads the night bits
        // of the context's current configuration.
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    }
}
