/*
 * Stores each mask once, under the last segment of its folder's path, in a static map; both
 * methods are synchronized.
 */
package com.lannovo.uisdk.util;

import com.lannovo.uisdk.bean.record.RecordBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The masks registered with the engine, by name (their folder's name), so a mask in use finds its
 * folder again when a template is written.
 */
public class AppConfiguration {
    private static final Map<String, RecordBean> sMasks = new HashMap<>();

    public static synchronized void putMask(String folder) {
        // "/x/masks/heart" is stored as "heart", and a second folder with the same last segment
        // replaces the first.
        String name = new File(folder).getName();
        sMasks.put(name, new RecordBean(folder));
    }

    public static synchronized RecordBean getMask(String name) {
        return sMasks.get(name);
    }
}
