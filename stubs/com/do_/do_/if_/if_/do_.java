package com.do_.do_.if_.if_;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.AEFragmentInfo;

/**
 * Stand-in for the animation player's picture resource (the player is not served; its obfuscated
 * names are the ones the SDK calls): a picture that fills a layer.
 */
public class do_ extends com.do_.do_.if__2.do_<BitmapEx> {
    private final AEFragmentInfo.LayerInfo layer;

    private do_(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
        super(bitmap);
        this.layer = layer;
    }

    public static do_ This(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
        return new do_(bitmap, layer);
    }

    public AEFragmentInfo.LayerInfo getLayer() {
        return layer;
    }
}
