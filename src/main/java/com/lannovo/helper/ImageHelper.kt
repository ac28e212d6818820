/*
 * Builds Glide requests from one shared options builder: loadImage and loadGif may resize,
 * loadImageCenterCrop always crops, and all three share placeholder and rounding. Java sees these
 * as static methods of ImageHelper.
 */
@file:JvmName("ImageHelper")

package com.lannovo.helper

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import android.graphics.Bitmap

/**
 * Glide loads of a path, url, uri or drawable id ([model]) into an image view: [width]/[height]
 * resize when above 0, [placeholder] shows while loading and on failure, [round] rounds the corners
 * by that many pixels.
 */
fun loadImage(imageView: ImageView, model: Any?, width: Int = 0, height: Int = 0, placeholder: Int = 0, round: Int = 0) {
    Glide.with(imageView).load(model).apply(options(width, height, placeholder, round, false)).into(imageView)
}

fun loadImageCenterCrop(imageView: ImageView, model: Any?, placeholder: Int = 0, round: Int = 0) {
    Glide.with(imageView).load(model).apply(options(0, 0, placeholder, round, true)).into(imageView)
}

/** Plays an animated GIF. */
fun loadGif(imageView: ImageView, model: Any?, width: Int = 0, height: Int = 0, placeholder: Int = 0, round: Int = 0) {
    Glide.with(imageView).asGif().load(model).apply(options(width, height, placeholder, round, false)).into(imageView)
}

internal fun options(width: Int, height: Int, placeholder: Int, round: Int, centerCrop: Boolean): RequestOptions {
    var options = RequestOptions()
    // A placeholder of 0 means none; otherwise the same drawable also serves as the error image.
    if (placeholder != 0) options = options.placeholder(placeholder).error(placeholder)
    // Resizing needs both sides, so 200 by 0 keeps the original size.
    if (width > 0 && height > 0) options = options.override(width, height)
    val transforms = ArrayList<Transformation<Bitmap>>()
    // Cropping comes before rounding, so the corners are rounded on the cropped bitmap.
    if (centerCrop) transforms.add(CenterCrop())
    if (round > 0) transforms.add(RoundedCorners(round))
    // With no transform Glide's default stays; a single one is passed alone, and two are applied
    // in list order.
    return when (transforms.size) {
        0 -> options
        1 -> options.transform(transforms[0])
        else -> options.transform(*transforms.toTypedArray())
    }
}
