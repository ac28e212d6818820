/*
 * Sets a collage's segment request and its background. A background is either a picture file,
 * blurred when asked, or a small bitmap filled with one colour. Each background gets a PipBgParam
 * tag recording which kind it is: a picture has Integer.MIN_VALUE as its colour, and a colour has
 * a null path. When the media can't be built, the error is printed and the collage keeps its old
 * background.
 */
package com.lannovo.uisdk.util.helper;

import android.graphics.Bitmap;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Backgrounds and segmentation of pictures-in-picture, and blurred backgrounds.
 */
public class PipHelper {

    /**
     * Asks for the collage's media to be segmented (1 person, 2 sky; 0 none).
     */
    public static void onPipSegment(CollageInfo collage, int segmentType) {
        // A collage without media is left unchanged.
        if (collage.getImageObject() != null) {
            PEHelper.initImageOb(collage.getImageObject()).setSegment(segmentType);
        }
    }

    /**
     * Lays the picture at path under the collage, blurred by blur when above 0.
     */
    public static void onPipBGStyle(CollageInfo collage, float blur, String path) {
        try {
            PEImageObject bg = new PEImageObject(path);
            // A blur of 0 or below leaves the picture unfiltered.
            if (blur > 0) {
                onBlurBG(bg, blur);
            }
            bg.setTag(new PipBgParam(path, Integer.MIN_VALUE));
            collage.setBG(bg);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays a solid colour under the collage.
     */
    public static void onPipBgColor(CollageInfo collage, int color) {
        // Only the colour matters, so a 16x16 bitmap is filled rather than one of the collage's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try {
            PEImageObject bg = new PEImageObject(bitmap);
            bg.setTag(new PipBgParam(null, color));
            collage.setBG(bg);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blurs a background media by intensity (its only filter then).
     */
    public static void onBlurBG(PEImageObject media, float intensity) {
        List<VisualFilterConfig> list = new ArrayList<>();
        list.add(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR, intensity));
        try {
            media.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
