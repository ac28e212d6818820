/*
 * Keeps one process-wide map of caption bubble styles, keyed by pid. Putting a style with a known
 * pid replaces the old one but keeps its position, as a LinkedHashMap does on re-insertion.
 */
package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.bean.model.StyleInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bubble styles of captions in use, by id.
 */
public class SubUtils {
    private static final SubUtils INSTANCE = new SubUtils();
    private final Map<Integer, StyleInfo> mStyles = new LinkedHashMap<>();

    public static SubUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void putStyleInfo(StyleInfo info) {
        mStyles.put(info.pid, info);
    }
}
