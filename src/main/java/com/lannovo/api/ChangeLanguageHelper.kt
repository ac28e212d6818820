/*
 * Stores a language choice in private preferences and reads it back, either to decide on Chinese
 * texts or to set the locale of the app's resources.
 */
package com.lannovo.api

import android.content.Context
import java.util.Locale

/**
 * The app's language: 0 follows the system, 1 Chinese, 2 English; kept in the app's preferences.
 */
object ChangeLanguageHelper {
    private const val PREFS = "language"
    private const val KEY = "language"

    private fun language(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0)

    /** Whether texts sent and shown are Chinese. */
    fun isZh(context: Context?): Boolean = when (context?.let { language(it) } ?: 0) {
        1 -> true
        2 -> false
        else -> Locale.getDefault().language == Locale.CHINESE.language
    }

    /** Keeps [language] and applies it to the app's resources. */
    @Suppress("DEPRECATION")
    fun changeAppLanguage(context: Context, language: Int) {
        // The choice is saved asynchronously with apply before the resources change; a value of 0
        // resets the resources to the default locale.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, language).apply()
        val locale = when (language) {
            1 -> Locale.SIMPLIFIED_CHINESE
            2 -> Locale.ENGLISH
            else -> Locale.getDefault()
        }
        val resources = context.applicationContext.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
