/*
 * Makes an overlay source from the region's picture path, placed by its show rect on a canvas of
 * the given size; only the second display rect is set.
 */
package com.alvaza.utils.internal;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionLiteObject;

/** The region a mosaic or blur covers: an overlay of the region's picture in its show rect. */
public class MosaicBuilder {
    public static SEO buildSource(CaptionLiteObject region, BaseVirtual.Size size) {
        SEO source = new SEO();
        source.setSourcePath(region.getPath());
        source.setDisplayRects(null, region.getShowRectF());
        source.setSize(size.width, size.height);
        return source;
    }
}
