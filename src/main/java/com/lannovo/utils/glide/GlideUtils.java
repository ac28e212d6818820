/*
 * Thin wrappers over Glide that load any model Glide accepts into an ImageView. The caller
 * supplies the RequestManager, so each load follows that caller's lifecycle.
 */
package com.lannovo.utils.glide;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Cover loads through the caller's Glide request manager.
 */
@SuppressWarnings("unchecked")
public class GlideUtils {

    public static void setCover(RequestManager manager, ImageView imageView, Object path) {
        // There are no options, so the ImageView's own scale type decides the fit.
        manager.load(path).into(imageView);
    }

    /** Centre-cropped, corners rounded by {@code round} pixels when above 0. */
    public static void setCover(RequestManager manager, ImageView imageView, Object path, int round) {
        // CenterCrop comes before RoundedCorners, so the corners are cut on the cropped image
        // rather than the source; a round of 12 gives 12 px corners on the visible cover.
        RequestOptions options = round > 0
                ? new RequestOptions().transform(new CenterCrop(), new RoundedCorners(round))
                : new RequestOptions().centerCrop();
        manager.load(path).apply(options).into(imageView);
    }

    /** Resized to width x height. */
    public static void setCover(RequestManager manager, ImageView imageView, Object path, int width, int height) {
        RequestOptions options = new RequestOptions();
        // A width or height of 0 or below leaves Glide to size the image from the view.
        if (width > 0 && height > 0) options = options.override(width, height);
        manager.load(path).apply(options).into(imageView);
    }

    /** Corners rounded by {@code round} pixels, the image not cropped. */
    public static void setCoverRound(RequestManager manager, ImageView imageView, Object path, int round) {
        // A round of 0 or below loads the image without any transform.
        RequestOptions options = round > 0 ? new RequestOptions().transform(new RoundedCorners(round)) : new RequestOptions();
        manager.load(path).apply(options).into(imageView);
    }
}
