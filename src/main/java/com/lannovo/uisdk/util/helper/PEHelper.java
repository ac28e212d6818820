/*
 * The media's tag serves as its ImageOb store, and initImageOb returns the existing one or
 * attaches a new one.
 */
package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.bean.model.ImageOb;
import com.alvaza.models.PEImageObject;

/**
 * The editor's data kept beside a media object, as its tag.
 */
public class PEHelper {

    /**
     * The media's ImageOb, made and set as its tag when it has none.
     */
    public static ImageOb initImageOb(PEImageObject media) {
        Object tag = media.getTag();
        // A tag of any other type is replaced by the new ImageOb.
        if (tag instanceof ImageOb) {
            return (ImageOb) tag;
        }
        ImageOb ob = new ImageOb();
        media.setTag(ob);
        return ob;
    }
}
