/*
 * Holds one lazily built Gson, made on the first getInstance call and shared after that, so every
 * caller encodes with the same settings.
 */
package com.dalrivio.veflow.helper.gson

import com.google.gson.GsonBuilder

/**
 * The one Gson that writes and reads a draft's parts (config.json) and the caption templates.
 * Transient and static fields are skipped; NaN and infinite floats, which the engine objects can
 * hold, are written rather than refused.
 */
object Gson {
    private val gson: com.google.gson.Gson by lazy {
        GsonBuilder().serializeSpecialFloatingPointValues().create()
    }

    fun getInstance(): com.google.gson.Gson? = gson
}
