/*
 * Rebuilds a PEImageObject's filter list from the ImageOb kept in its tag. The configs go to
 * changeFilterList in a fixed order: the lookup filter first, then one normal filter that carries
 * the adjustment values, then a vignette, then skin beauty. Each part is added only when its
 * FilterInfo and the config inside it are both present. A media whose tag is an ImageOb with none
 * of these parts gets an empty list. A media with any other tag is left untouched.
 */
package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the looks kept in a media's ImageOb (filter, adjustments and vignette, beauty) into its
 * filter list.
 */
public class FilterUtil {

    public static void applyFilter(PEImageObject media) {
        // Media not tagged with an ImageOb keep their current filters, because the method returns
        // before building any list.
        if (!(media.getTag() instanceof ImageOb)) {
            return;
        }
        ImageOb ob = (ImageOb) media.getTag();
        List<VisualFilterConfig> list = new ArrayList<>();
        FilterInfo filter = ob.getFilter();
        if (filter != null && filter.getLookupConfig() != null) {
            list.add(filter.getLookupConfig());
        }
        FilterInfo adjust = ob.getAdjust();
        if (adjust != null && adjust.getMediaParamImp() != null) {
            IMediaParamImp p = adjust.getMediaParamImp();
            // All adjustment values go into a single normal-id config, built in one expression
            // because each setter returns the config.
            list.add(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL)
                    .setBrightness(p.getBrightness()).setContrast(p.getContrast())
                    .setSaturation(p.getSaturation()).setSharpen(p.getSharpen())
                    .setTemperature(p.getTemperature()).setTint(p.getTintValue())
                    .setFade(p.getFade()).setGraininess(p.getGraininess())
                    .setLightSensation(p.getLightSensation()).setHighlights(p.getHighlightsValue())
                    .setShadows(p.getShadowsValue()));
            // A zero vignette adds no config. A zero vignette id falls back to FILTER_ID_VIGNETTE,
            // so id 0 with vignette 0.5 gives a config of FILTER_ID_VIGNETTE and 0.5.
            if (p.getVignette() != 0) {
                list.add(new VisualFilterConfig(p.getVignetteId() != 0 ? p.getVignetteId()
                        : VisualFilterConfig.FILTER_ID_VIGNETTE, p.getVignette()));
            }
        }
        FilterInfo beauty = ob.getBeauty();
        if (beauty != null && beauty.getBeauty() != null) {
            BeautyInfo info = beauty.getBeauty();
            // Smoothing is the SkinBeauty constructor's argument, and whitening and ruddiness are
            // set on that config afterwards.
            list.add(new VisualFilterConfig.SkinBeauty(info.getValueBeautify())
                    .setWhitening(info.getValueWhitening()).setRuddy(info.getValueRuddy()));
        }
        // An InvalidArgumentException is printed and not rethrown, so the caller is not told the
        // list was refused.
        try {
            media.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
