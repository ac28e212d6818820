package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

/** A caption template's built overlay and the visual it is inserted in front of. */
public class CaptionSeo {
    private final SEO seo;
    private VisualM insertAt;

    public CaptionSeo(SEO seo) {
        this.seo = seo;
    }

    public SEO getSeo() {
        return seo;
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
