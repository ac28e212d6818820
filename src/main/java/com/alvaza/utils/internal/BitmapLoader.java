/*
 * Decodes image files and media frames into bitmaps whose size is capped, either as BitmapEx or as
 * plain Bitmap. loadFileBitmap reads the file's bounds first and then decodes it at a sample size
 * that fits the target box. The media methods go through decodeMedia, which decodes the image or
 * video frame, runs transformBitmap (rotate, flip, then crop), and shrinks the result with
 * scaleToFit if it is still too large. computeBounds and fitSize build the target box while
 * keeping the aspect ratio. Each step that makes a new bitmap recycles the one it replaced, so a
 * caller must not keep using an input after passing it on.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

public class BitmapLoader {

    /**
     * Uses a two-pass decode, and type acts as the pixel cap on either side. Returns null when
     * both the factory decode and decodeImageFile fail; if the decode throws, the path is logged
     * and the result is also null.
     */
    static BitmapEx loadFileBitmap(String s, com.do_.do_.byte_ asset, int type) {
        // Stays 1 when both sides are within the cap, so small files decode at full size.
        int inSampleSize = 1;
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, and its return value is ignored.
        BitmapExFactory.decodeFile(s, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // decide bitmap size
        if (outWidth > type || outHeight > type) {
            BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
            // The box is derived from the asset's This() and thing(), not from the file's own
            // size. For example, 4000 by 3000 with type 3000 is capped at min(3000, 2340) and
            // becomes 2340 by 1755.
            computeBounds(asset, size, type);
            inSampleSize = MiscUtils.getInSampleSize(outWidth, outHeight, size.width, size.height);
        }

        options.inSampleSize = inSampleSize;
        // Cleared so that this second decode produces pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        BitmapEx bitmap = null;

        try {
            bitmap = BitmapExFactory.decodeFile(s, options);
            if(bitmap==null){
                // Fallback path through MiscUtils, which uses the same sample size.
                bitmap = decodeImageFile(s, inSampleSize);
                if(bitmap==null){
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LottieHandlerUtils", "getBitmap: " + s);
        }
        return bitmap;
    }

    /**
     * Takes its sizes from the media but builds the box and the crop ratio from the asset. Returns
     * null if decoding fails, if the decoded bitmap is already recycled, or if conversion to
     * BitmapEx throws.
     */
    static BitmapEx loadMediaBitmap(MediaObject media, com.do_.do_.byte_ asset, int maxSize) {
        int height = media.getHeight();
        int width = media.getWidth();
        // Starts at the media size, so when no downscale is needed, decodeMedia's fit check
        // compares against the full media size.
        BaseVirtual.Size size = new BaseVirtual.Size(width, height);
        int inSampleSize = 1;
        if (width > maxSize || height > maxSize) {
            computeBounds(asset, size, maxSize);
            inSampleSize = MiscUtils.getInSampleSize(width, height, size.width, size.height);
        }
        // Adding 0.0F forces float division; for example, 1920 and 1080 give a crop ratio of about
        // 1.78.
        Bitmap bitmap = decodeMedia(media, inSampleSize, width, size, asset.This() / (asset.thing() + 0.0F));
        BitmapEx result = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                result = BitmapEx.createBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The plain bitmap is recycled after conversion, and also when the conversion threw.
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Unlike loadMediaBitmap, the box is fitted directly to maxSize with no 2340 cap and no asset.
     * The crop ratio is the media's own, so for example 4000 by 2000 with maxSize 1000 gives a
     * 1000 by 500 box.
     */
    public static Bitmap getMediaBitmap(MediaObject media, int maxSize){
        int height = media.getHeight();
        int width = media.getWidth();
        BaseVirtual.Size size = new BaseVirtual.Size(width, height);
        int inSampleSize = 1;
        if (width > maxSize || height > maxSize) {
            fitSize(maxSize, width, height, size);
            inSampleSize = MiscUtils.getInSampleSize(width, height, size.width, size.height);
        }

        Bitmap bitmap = decodeMedia(media, inSampleSize, width, size, (float) media.getWidth() / media.getHeight());
        return bitmap;
    }

    /**
     * Image files are decoded with inSampleSize, while video frames are decoded without it and
     * rely on scaleToFit to shrink them. Returns null when the source cannot be decoded.
     */
    private static Bitmap decodeMedia(MediaObject media, int inSampleSize, int mediaWidth, BaseVirtual.Size size, float ratio) {
        Bitmap source, result;
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            source = MiscUtils.sysDecodeImageFile(media.getMediaPath(), inSampleSize);
        } else {
            source = MiscUtils.sysDecodeVideoFile(media.getMediaPath());
        }

        if (source != null) {
            Rect clipRect = null;
            RectF clipRectF = media.getClipRectF();
            // Only a non-empty clip is used. Example scale: a media width of 4000 decoded at 1000
            // wide gives a factor of 0.25. With no clip, transformBitmap crops to ratio instead.
            if (clipRectF != null && !clipRectF.isEmpty()) {
                // clip rect is relative to the media width, scale it to the decoded width
                clipRect = toRect(clipRectF, 1.0f / ((float)mediaWidth / ((float)source.getWidth() + 0.0F)));
            }

            result = transformBitmap(ratio, source, media.getAngleInternal(), clipRect, media.getFlipType());
            // transformBitmap may already have recycled source, or may return it unchanged, so
            // both conditions are checked to avoid recycling twice or recycling the result.
            if (source != result && !source.isRecycled()) {
                source.recycle();
            }

            // Scales only when a side exceeds the box.
            if (result.getWidth() > size.width || result.getHeight() > size.height) {
                result = scaleToFit(result, size.width, size.height);
            }
        } else {
            LogUtil.i("LottieHandlerUtils", "getBmpByMedia: bmp is null , " + media.getMediaPath());
            result = null;
        }

        return result;
    }

    /**
     * Returns source when it already matches exactly. Otherwise it applies one uniform factor, the
     * larger of the two, so neither side ends below its target: 2000 by 1000 into 1000 by 800
     * gives factors 0.5 and 0.8, and 0.8 yields 1600 by 800.
     */
    private static Bitmap scaleToFit(Bitmap source, int targetWidth, int targetHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == targetWidth && height == targetHeight) {
            return source;
        } else {
            float scaleX = (float)((targetWidth + 0.0) / width * 1.0);
            float scaleY = (float)((targetHeight + 0.0) / height * 1.0);
            if (!(scaleX > scaleY)) {
                scaleX = scaleY;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleX);
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
            // source is recycled only when createBitmap returned a new object.
            if (scaled != source) {
                source.recycle();
            }

            return scaled;
        }
    }

    /**
     * Rotation and flip come first, then either the explicit clip or, without one, a center crop
     * to ratio. On OutOfMemoryError, the latest bitmap that is still alive is returned: source,
     * or the transformed one once the transform step has produced it.
     */
    private static Bitmap transformBitmap(float ratio, Bitmap source, int angle, Rect clip, FlipType flipType) {
        Bitmap transformed = source;
        try {
            // With no rotation and no flip, the matrix and the copy are skipped entirely.
            if (angle == 0 && (flipType == null || flipType == FlipType.FLIP_TYPE_NONE)) {
                transformed = source;
            } else {
                Matrix matrix = new Matrix();
                if (angle != 0) {
                    matrix.postRotate((float)angle);
                }

                // Because postScale comes after postRotate, a flip applies to the already rotated
                // image.
                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    matrix.postScale(-1.0F, -1.0F);
                    matrix.postTranslate((float)source.getWidth(), (float)source.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrix.postScale(1.0F, -1.0F);
                    matrix.postTranslate(0.0F, (float)source.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrix.postScale(-1.0F, 1.0F);
                    matrix.postTranslate((float)source.getWidth(), 0.0F);
                }
                transformed = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

                // From here on, only transformed is alive, which is what the OutOfMemoryError
                // handler returns.
                if (transformed != source && !source.isRecycled()) {
                    source.recycle();
                }
            }

            int left;
            int top;
            if (clip != null && !clip.isEmpty()) {
                // The origin is clamped to 0 and the size to what remains, so a clip that runs
                // past an edge is cut down. For example, width 1000, left 800 and clip width 400
                // give a width of 200.
                left = Math.max(0, clip.left);
                top = Math.max(0, clip.top);
                Bitmap clipped = Bitmap.createBitmap(transformed, left, top, Math.min(transformed.getWidth() - left, clip.width()), Math.min(clip.height(), transformed.getHeight() - top));
                if (clipped != transformed) {
                    transformed.recycle();
                }
                return clipped;
            }
            int width = transformed.getWidth();
            int height = transformed.getHeight();
            // Only an exact float match skips the crop; any small difference still goes through
            // fixClipRect.
            if (ratio == (float)width / (float)height) {
                return transformed;
            }
            Rect fixedRect = new Rect();
            MiscUtils.fixClipRect(ratio, width, height, fixedRect);
            left = Math.max(0, fixedRect.left);
            top = Math.max(0, fixedRect.top);
            Bitmap clipped = Bitmap.createBitmap(transformed, left, top, Math.min(width - left, fixedRect.width()), Math.min(fixedRect.height(), height - top));
            if (clipped != transformed) {
                transformed.recycle();
            }
            return clipped;
        } catch (OutOfMemoryError e) {
            return transformed;
        }
    }

    /**
     * Scales about the origin and truncates each edge to int, so 10.6 at scale 0.5 becomes 5. A
     * non-positive scale only truncates the coordinates.
     */
    private static Rect toRect(RectF rectF, float scale) {
        Rect rect;
        if (scale > 0.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, 0.0F, 0.0F);
            RectF mapped = new RectF();
            matrix.mapRect(mapped, rectF);
            rect = new Rect((int)mapped.left, (int)mapped.top, (int)mapped.right, (int)mapped.bottom);
        } else {
            rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        }

        return rect;
    }

    private static void computeBounds(com.do_.do_.byte_ asset, BaseVirtual.Size size, int maxSize) {
        // This() is used as the width and thing() as the height, and the longer side is capped at
        // min(maxSize, 2340).
        int width = asset.This();
        int height = asset.thing();
        fitSize(Math.min(maxSize, 2340), width, height, size);
    }

    // fits the aspect ratio into a box whose longer side is sizeMax; keeps the given size when sizeMax <= 0
    private static void fitSize(int sizeMax, int sizeWidth, int sizeHeight, BaseVirtual.Size size){

        // Example: 1080 by 1920 with sizeMax 1000 gives a ratio of 0.5625, below 1, so the result
        // is 562 by 1000.
        if (sizeMax > 0) {
            float ratio = (float)sizeWidth / (float)sizeHeight;
            if (ratio >= 1.0F) {
                sizeWidth = sizeMax;
                sizeHeight = (int)((float)sizeMax / ratio);
            } else {
                sizeWidth = (int)((float)sizeMax * ratio);
                sizeHeight = sizeMax;
            }
        }
        size.width = sizeWidth;
        size.height = sizeHeight;
    }

    /**
     * Converts to BitmapEx and recycles the plain bitmap. Returns null if decoding fails, if
     * conversion yields null, or if it yields a recycled bitmap.
     */
    private static BitmapEx decodeImageFile(String path, int inSampleSize){
        Bitmap bmp = MiscUtils.sysDecodeImageFile(path,inSampleSize);
        if(bmp!=null){
            BitmapEx rs = BitmapEx.createBitmap(bmp);
            bmp.recycle();
            if(rs!=null && !rs.isRecycled())
                return rs;
        }
        return null;
    }
}
