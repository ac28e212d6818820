/*
 * Fills a VirtualImage from a saved work in a fixed order: the scene first, then
 * picture-in-picture layers (collages, then overlays, then borders), then one filter list for the
 * whole picture. The proportion is cleaned on the way in and returned, so callers can size the
 * output from the same value the colour background used.
 */
package com.lannovo.uisdk.export;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.alvaza.VirtualImage;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a picture work into a player or an export: the background (media or colour) as its
 * scene, the pictures-in-picture (each over its own background), overlays and borders on top, and
 * the filter and adjustments of the whole picture.
 */
public class DataManager {

    /**
     * Returns the work's width-to-height proportion, 0 when it has none.
     */
    public static float loadData(VirtualImage virtualImage, VirtualIImageInfo info) {
        ExtImageInfo ext = info.getExtImageInfo();
        float proportion = info.getProportionValue();
        // Zero, negative, infinite and NaN proportions all become 0, since NaN fails the > 0 test.
        proportion = proportion > 0 && !Float.isInfinite(proportion) ? proportion : 0;
        PEScene scene = new PEScene();
        if (ext.getBackground() != null) {
            scene.setPEImage(ext.getBackground());
        } else {
            // a colour background is a picture of that colour in the work's proportion
            int color = ext.getBackgroundColor() != Integer.MIN_VALUE ? ext.getBackgroundColor() : Color.BLACK;
            // Integer.MIN_VALUE in the work means no colour was set, which gives black. The width
            // is 64 and the height comes from the proportion: 2.0 gives 64/2 = 32, 0 falls back to
            // 1 and gives 64, and 200 rounds to 0 and is held at 1.
            Bitmap bitmap = Bitmap.createBitmap(64, Math.max(1, Math.round(64 / (proportion > 0 ? proportion : 1))),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try {
                // When the SDK rejects the picture, the stack trace is printed and the scene stays
                // without an image.
                scene.setPEImage(new PEImageObject(bitmap)).setBackground(color);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Only a scene that has an image is set, so a rejected colour background leaves the
        // VirtualImage's scene as it was.
        if (scene.getPEImageObject() != null) {
            virtualImage.setPEScene(scene);
        }
        for (CollageInfo collage : info.getCollageInfos()) {
            // Each collage's background is added before its picture, so the picture lies above it.
            if (collage.getBG() != null) {
                virtualImage.addPIPMediaObject(collage.getBG());
            }
            if (collage.getImageObject() != null) {
                virtualImage.addPIPMediaObject(collage.getImageObject());
            }
        }
        for (CollageInfo overlay : info.getOverlayList()) {
            if (overlay.getImageObject() != null) {
                virtualImage.addPIPMediaObject(overlay.getImageObject());
            }
        }
        for (FrameInfo frame : info.getBorderList()) {
            // Borders are added last, after every collage and overlay.
            virtualImage.addPIPMediaObject(frame.getPEImageObject());
        }
        List<VisualFilterConfig> filters = new ArrayList<>();
        FilterInfo filter = ext.getFilter();
        // The lookup filter goes first in the list and the adjustments after it.
        if (filter != null && filter.getLookupConfig() != null) {
            filters.add(filter.getLookupConfig());
        }
        FilterInfo adjust = ext.getAdjust();
        if (adjust != null && adjust.getMediaParamImp() != null) {
            IMediaParamImp p = adjust.getMediaParamImp();
            // Only brightness, contrast, saturation and temperature are taken for the whole work.
            filters.add(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL)
                    .setBrightness(p.getBrightness()).setContrast(p.getContrast())
                    .setSaturation(p.getSaturation()).setTemperature(p.getTemperature()));
        }
        // With neither a filter nor adjustments the list is empty, and changeFilterList is not
        // called.
        if (!filters.isEmpty()) {
            try {
                virtualImage.changeFilterList(filters);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return proportion;
    }
}
