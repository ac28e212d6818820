/*
 * One shared instance holds a single slot for the current work; TemplateUse2EditContract fills it,
 * and getShortImageInfo returns the last value set, or null.
 */
package com.lannovo.api;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;

/**
 * The image editor's API: the work being edited, from which a template is made.
 */
public class PEAPI {
    private static final PEAPI INSTANCE = new PEAPI();
    private VirtualIImageInfo mShortImageInfo;

    public static PEAPI getInstance() {
        return INSTANCE;
    }

    public VirtualIImageInfo getShortImageInfo() {
        return mShortImageInfo;
    }

    public void setShortImageInfo(VirtualIImageInfo info) {
        mShortImageInfo = info;
    }
}
