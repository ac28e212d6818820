/*
 * Lets Kotlin callers write view.loadImage(...) by forwarding the receiver to ImageHelper's
 * top-level function of the same name; JvmName gives Java callers the class ImageExtensions.
 */
@file:JvmName("ImageExtensions")

package com.lannovo.helper

import android.widget.ImageView

/** The receiver forms of the loads in ImageHelper.kt, as the callers write them. */
fun ImageView.loadImage(model: Any?, placeholder: Int = 0, round: Int = 0) =
    loadImage(this, model, 0, 0, placeholder, round)

/**
 * This form needs an explicit size and placeholder; the size applies only when both sides are
 * above 0.
 */
fun ImageView.loadImage(model: Any?, width: Int, height: Int, placeholder: Int, round: Int = 0) =
    loadImage(this, model, width, height, placeholder, round)

fun ImageView.loadImageCenterCrop(model: Any?, placeholder: Int = 0, round: Int = 0) =
    loadImageCenterCrop(this, model, placeholder, round)

fun ImageView.loadGif(model: Any?, width: Int = 0, height: Int = 0, placeholder: Int = 0, round: Int = 0) =
    loadGif(this, model, width, height, placeholder, round)
