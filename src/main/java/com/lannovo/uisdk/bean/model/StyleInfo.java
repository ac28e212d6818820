/*
 * Public field bag for one sticker or bubble style. Whoever reads a style folder fills the fields
 * directly; only isSubtitle is fixed at construction.
 */
package com.lannovo.uisdk.bean.model;

import com.lannovo.uisdk.util.helper.CommonStyleUtils;

/**
 * A sticker or bubble style as its folder describes it: id (pid), folder, picture name (code),
 * caption, network category and resource, kind (st) and index; the rest of its config.json is
 * read by CommonStyleUtils.getConfig.
 */
public class StyleInfo {
    /**
     * Final, so a style cannot switch between the subtitle and sticker kinds after it is made.
     */
    public final boolean isSubtitle;
    public int pid;
    public String mlocalpath;
    public String code;
    public String caption;
    public String category;
    public String resourceId;
    public boolean isdownloaded;
    public CommonStyleUtils.STYPE st;
    public int index;
    /** From config.json: frame count, frame time (ms) and picture size. */
    public int frameCount;
    public int du;
    public int w, h;

    /**
     * Every field other than isSubtitle starts at its Java default (0, null or false) until the
     * reader sets it.
     */
    public StyleInfo(boolean isSubtitle) {
        this.isSubtitle = isSubtitle;
    }
}
