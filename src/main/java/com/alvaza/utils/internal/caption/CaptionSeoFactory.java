/*
 * Makes a CaptionSeo that pairs a new SEO with its template, timed in rounded ms and sized to the
 * given frame.
 */
package com.alvaza.utils.internal.caption;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionSeo;

import java.util.List;

/**
 * Builds a caption template's overlay: over the template's timeline, in its show rect, showing its
 * first picture piece; compact timelines keep the pieces uncounted.
 */
public class CaptionSeoFactory {
    public static CaptionSeo createCaptionSeo(CaptionExtObject ext, BaseVirtual.Size size, boolean counted) {
        SEO seo = new SEO();
        seo.setTimeRange(Math.round(ext.getStartTimeline() * 1000), Math.round(ext.getEndTimeline() * 1000));
        RectF show = ext.getShowRectF();
        // A null show rect leaves the SEO's display rects as they are.
        if (show != null) {
            seo.setDisplayRects(null, show);
        }
        List<CaptionLiteObject> lites = ext.getCaptionLiteList(false);
        // When the template has no pieces, no source path is set.
        if (!lites.isEmpty()) {
            seo.setSourcePath(lites.get(0).getPath());
        }
        if (counted) {
            // The count pair is (1, pieces), with pieces at least 1: zero pieces give (1, 1),
            // three give (1, 3).
            seo.setCount(1, Math.max(1, lites.size()));
        }
        seo.setSize(size.width, size.height);
        return new CaptionSeo(seo, ext);
    }
}
