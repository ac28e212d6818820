/*
 * Decodes a media file in two passes, a power-of-two subsample and then an exact scale, so a large
 * picture is never loaded at full size.
 */
package com.lannovo.uisdk.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvaza.models.PEImageObject;

/**
 * Pictures of media for analysis.
 */
public class BitmapUtil {

    /**
     * The media's picture decoded with its longer side at most maxSide pixels.
     */
    public static Bitmap getBitmap(Context context, PEImageObject media, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.getMediaPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample while one more halving still leaves at least maxSide pixels. A 4000
        // px side with maxSide 1000 stops at 4, giving 1000 px, and a 3000 px side stops at 2,
        // giving 1500 px.
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(media.getMediaPath(), options);
        if (bitmap == null) {
            // An unreadable file gives a 1 x 1 picture, so the result is never null.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // The 1500 px decode above scales by 1000/1500 down to 1000 px, and the decoded source is
        // recycled once the scaled copy exists.
        float scale = Math.min(1f, maxSide * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }
}
