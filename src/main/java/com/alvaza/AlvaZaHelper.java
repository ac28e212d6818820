/*
 * Bitmap helpers for a four-point image warp and a two-layer composite, plus forwards that
 * register mask, animation, transition and effect resources through CustomFilterLoader. The warp
 * runs in native code. imageTransform flattens the source rectangle and four target corners to
 * floats, and the native call returns raw pixels and fills a bounds array. The Java side then
 * sizes an ARGB_8888 bitmap from those bounds and copies the pixels in. mergeBitmap stays in Java,
 * drawing both inputs onto a new canvas.
 */
package com.alvaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;

import java.nio.ByteBuffer;

public class AlvaZaHelper {
    static {
        if (!CoreHelper.isLoadLibrayExternal()) {
            System.loadLibrary("AlvaZaHelper");
        }
    }


    /**
     * Not instantiable; every member is static.
     */
    private AlvaZaHelper() {
    }

    /**
     * 针对图片做变形
     *
     * @param srcBitmap  原图
     * @param oldRect    原图位置
     * @param newPos0    变换后 点0 位
     * @param newPos1    变换后 点1 位
     * @param newPos2    变换后 点2 位
     * @param newPos3    变换后 点3 位
     * @param newRectRef 变换后 点0/3综合的范围
     * @return 变换后的图像
     */
    public static Bitmap imageTransform(Bitmap srcBitmap, Rect oldRect,
                                        Point newPos0, Point newPos1,
                                        Point newPos2, Point newPos3,
                                        Rect newRectRef) {
        // The native call writes the warped area's left, top, right and bottom into this array,
        // and they are read back after it returns.
        float[] newRect = new float[4];
        byte[] dataBuffer = apiImageTransform(
                srcBitmap,//图像0
                //old rect
                oldRect.left * 1f,
                oldRect.top * 1f,
                oldRect.right * 1f,
                oldRect.bottom * 1f,
                // newPos
                newPos0.x * 1f,
                newPos0.y * 1f,

                newPos1.x * 1f,
                newPos1.y * 1f,

                newPos2.x * 1f,
                newPos2.y * 1f,

                newPos3.x * 1f,
                newPos3.y * 1f,

                newRect);

        // Bounds are inclusive, hence the +1 before truncation. Example: bounds 10.2, 5.0, 109.7,
        // 54.9 give width (int)(99.5+1)=100 and height (int)(49.9+1)=50.
        int width = (int) (newRect[2] - newRect[0] + 1F);
        int height = (int) (newRect[3] - newRect[1] + 1F);

        // Optional out-parameter. Right and bottom get +1 so the Rect uses the exclusive end
        // Android expects. With the example above the Rect is 10, 5, 110, 55.
        if (null != newRectRef) {
            newRectRef.left = (int) newRect[0];
            newRectRef.top = (int) newRect[1];
            newRectRef.right = (int) newRect[2] + 1;
            newRectRef.bottom = (int) newRect[3] + 1;
        }

        Bitmap retBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // dataBuffer must hold at least width*height*4 bytes, or copyPixelsFromBuffer throws.
        retBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dataBuffer));
        return retBitmap;
    }

    /**
     * 针对图片做合并
     *
     * @param bgBitmap bg
     * @param fgBitmap fg
     * @param dstRect  fg目标位置
     * @return bg fg合并后的结果
     */
    public static Bitmap mergeBitmap(Bitmap bgBitmap, Bitmap fgBitmap, Rect dstRect) {
        // Returns null when either input is null or already recycled. The inputs are not modified,
        // and the caller owns the new bitmap.
        if (bgBitmap != null && !bgBitmap.isRecycled() && fgBitmap != null && !fgBitmap.isRecycled()) {
            Bitmap mergeBitmap = Bitmap.createBitmap(bgBitmap.getWidth(),
                    bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mergeBitmap);
            Rect tempSrc = new Rect();
            tempSrc.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            // The background fills the whole result at its own size. The foreground is then scaled
            // into dstRect on top, so this drawing order decides which layer covers the other.
            canvas.drawBitmap(bgBitmap, null, tempSrc, null);
            canvas.drawBitmap(fgBitmap, null, dstRect, null);
            return mergeBitmap;
        }
        return null;
    }

    /**
     * 注册蒙版效果
     */
    public static int registerMask(String maskPath) {
        // Each register method returns CustomFilterLoader's result unchanged.
        return CustomFilterLoader.registerMask(maskPath);
    }

    /**
     * 注册，入场、 出场、入场/出场动画
     */
    public static IAnimation registerAnim(String animPath) {
        return CustomFilterLoader.registerAnim(animPath);
    }

    /**
     * 注册，视频过渡效果
     */
    public static ITransition registerTransition(String transitionPath) {
        return CustomFilterLoader.registerTransition(transitionPath);
    }

    /**
     * 注册，视频特效效果
     */
    public static IEffect registerEffect(String effectPath) {
        return CustomFilterLoader.registerEffect(effectPath);
    }

    /**
     * 二维变换
     *
     * @param bitmap 图像
     * @param oldLeft old rect
     * @param oldTop     .
     * @param oldRight   .
     * @param oldtBottom .
     * @param newPos0_x  new pos
     * @param newRect    new rect (左上右下)
     */
    private static native byte[] apiImageTransform(
            Bitmap bitmap,
            float oldLeft,
            float oldTop,
            float oldRight,
            float oldtBottom,

            float newPos0_x,
            float newPos0_y,

            float newPos1_x,
            float newPos1_y,

            float newPos2_x,
            float newPos2_y,

            float newPos3_x,
            float newPos3_y,

            float[] newRect);
}
