/*
 * Static helpers that convert between milliseconds and seconds, compute centred crop and cover
 * rectangles and power-of-two sample sizes, and decode an image or a video's first frame.
 * getBitmapByMedia ties the decoding together: images are downsampled while decoding, using
 * getInSampleSize, and then scaled to the exact bound. Videos are decoded at full size and only
 * scaled afterwards.
 */
package com.alvaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * Time units, crop and fit geometry, and plain decoding of pictures and video frames.
 */
public class MiscUtils {

    /**
     * Seconds to milliseconds, rounded to the nearest.
     */
    public static int s2ms(float seconds) {
        // E.g. 0.0416 s gives 42 ms. Values beyond the int range are clamped by Math.round.
        return Math.round(seconds * 1000);
    }

    public static float ms2s(int ms) {
        // Float division, so 1500 gives 1.5 and not 1.
        return ms / 1000f;
    }

    public static float ms2s(long ms) {
        return ms / 1000f;
    }

    /**
     * Sets the rect to the largest one of the given width to height ratio centred in a
     * width x height picture.
     */
    public static void fixClipRect(float ratio, int width, int height, Rect rect) {
        // Bad inputs fall back to the whole picture, with negative sides clamped to 0.
        if (ratio <= 0 || width <= 0 || height <= 0) {
            rect.set(0, 0, Math.max(width, 0), Math.max(height, 0));
            return;
        }
        // The picture is wider than the ratio, so the full height is kept and the sides are cut.
        // E.g. ratio 1 on 1920x1080 gives w 1080 and left 420, so the rect is 420,0 to 1500,1080.
        if (width > height * ratio) {
            int w = Math.round(height * ratio);
            int left = (width - w) / 2;
            rect.set(left, 0, left + w, height);
        } else {
            // Otherwise the full width is kept. E.g. ratio 1 on 1080x1920 gives h 1080 and top
            // 420.
            int h = Math.round(width / ratio);
            int top = (height - h) / 2;
            rect.set(0, top, width, top + h);
        }
    }

    /**
     * Sets the show rect, in fractions of a width x height frame, at which a picture of the given
     * aspect ratio covers the whole frame, centred: the overflowing side reaches past 0 and 1.
     */
    public static void fixShowRectByExpanding(float aspectRatio, int width, int height, RectF showRect) {
        // The frame's own ratio, e.g. 1080x1920 gives 0.5625.
        float frame = width / (float) height;
        if (aspectRatio > frame) {
            // The picture is wider than the frame, so it fills the height and its width, in frame
            // units, is the ratio of the two ratios. E.g. a 16:9 picture in that frame gives w
            // about 3.16, so left about -1.08 and right about 2.08.
            float w = aspectRatio / frame;
            showRect.set((1 - w) / 2, 0, (1 + w) / 2, 1);
        } else {
            // The picture is taller or equal, so it fills the width and its height overflows.
            // Equal ratios give exactly 0 to 1.
            float h = frame / aspectRatio;
            showRect.set(0, (1 - h) / 2, 1, (1 + h) / 2);
        }
    }

    /**
     * @return the largest power of two that keeps a decoded width x height at least
     * reqWidth x reqHeight
     */
    public static int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A request of 0 or less on either side means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while the next halving still meets both requests. E.g. 4000x3000 for 1000x700
        // gives 2, then 4, and stops there because 4000/8 = 500 is below 1000.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap sysDecodeImageFile(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value below 1 is raised to 1.
        options.inSampleSize = Math.max(1, inSampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return the media's picture (a video's first frame) scaled so that its longer side is at
     * most maxSide, or null when it can't be read
     */
    public static Bitmap getBitmapByMedia(MediaObject media, int maxSide) {
        String path = media.getMediaPath();
        Bitmap bitmap;
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // The longer recorded side is used for both axes, so the sample size only guarantees
            // that this side stays at least maxSide.
            int side = Math.max(media.getWidth(), media.getHeight());
            bitmap = sysDecodeImageFile(path, getInSampleSize(side, side, maxSide, maxSide));
        } else {
            bitmap = sysDecodeVideoFile(path);
        }
        if (bitmap == null) {
            return null;
        }
        // Scales to the exact bound after sampling. E.g. a 2000x1500 decode with maxSide 1000
        // gives a scale of 0.5, so the result is 1000x750.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never upscales: a picture already within the bound is returned as decoded.
        if (scale >= 1) {
            return bitmap;
        }
        // Each side is kept at least 1 pixel, so very thin pictures can still be scaled.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * @return the video's first frame, or null when it can't be read
     */
    public static Bitmap sysDecodeVideoFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds, so this asks for the frame nearest the start.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            // Runtime errors from the retriever, e.g. a bad path or an unreadable file, are
            // reported as null.
            return null;
        } finally {
            // Release has its own guard, so a failure there cannot replace the return value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
