/*
 * Ties a built SEO overlay to the caption it shows and to the visual it goes in front of. The
 * overlay and the caption are fixed at construction, insertAt stays null until setInsertAt is
 * called, and recycle passes straight through to the overlay.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

/** A caption template's built overlay, the caption it shows and the visual it is inserted in front of. */
public class CaptionSeo {
    private final SEO seo;
    private final CaptionExtObject caption;
    private VisualM insertAt;

    public CaptionSeo(SEO seo, CaptionExtObject caption) {
        this.seo = seo;
        this.caption = caption;
    }

    public SEO getSeo() {
        return seo;
    }

    /** The caption template this overlay shows. */
    public CaptionExtObject getCaption() {
        return caption;
    }

    public VisualM getInsertAt() {
        return insertAt;
    }

    public void setInsertAt(VisualM insertAt) {
        this.insertAt = insertAt;
    }

    public void recycle() {
        seo.recycle();
    }
}
