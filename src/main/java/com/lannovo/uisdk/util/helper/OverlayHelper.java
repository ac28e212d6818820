/*
 * Sets screen blending on a media and turns blending on, so dark parts of the overlay let the
 * picture through.
 */
package com.lannovo.uisdk.util.helper;

import com.alvaza.models.BlendParameters;
import com.alvaza.models.PEImageObject;

/**
 * Overlays are screened over the picture.
 */
public class OverlayHelper {

    public static void setOverlay(PEImageObject media) {
        media.setBlendParameters(new BlendParameters.Screen());
        media.setBlendEnabled(true);
    }
}
