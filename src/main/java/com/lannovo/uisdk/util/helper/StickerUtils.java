/*
 * Keeps one process-wide list of sticker styles, reached through getInstance. Both methods are
 * synchronized on that one instance, so inserts and lookups from different threads don't
 * interleave.
 */
package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.bean.model.StyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker styles in use, so a sticker finds its style again by id or network resource.
 */
public class StickerUtils {
    private static final StickerUtils INSTANCE = new StickerUtils();
    private final List<StyleInfo> mStyles = new ArrayList<>();

    public static StickerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the style, in place of one with the same id.
     */
    public synchronized void putStyleInfo(StyleInfo info) {
        // Linear scan by pid, so a replaced style keeps its predecessor's place in the list.
        for (int i = 0; i < mStyles.size(); i++) {
            if (mStyles.get(i).pid == info.pid) {
                mStyles.set(i, info);
                return;
            }
        }
        mStyles.add(info);
    }

    /**
     * The style with that id, else the one of that network resource; null when neither is kept.
     */
    public synchronized StyleInfo getStyleInfo(int styleId, String resourceId) {
        StyleInfo found = null;
        // An id match wins even when a resource match came earlier; among resource matches, the
        // first is kept. For example, [A(pid 3, res x), B(pid 5)] asked for 5 and x gives B.
        for (StyleInfo info : mStyles) {
            if (info.pid == styleId) return info;
            if (found == null && resourceId != null && resourceId.equals(info.resourceId)) found = info;
        }
        return found;
    }
}
