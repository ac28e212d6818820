/*
 * Holds the preview size in static fields for laying out styles, and parses a style's config.json
 * into a StyleInfo.
 */
package com.lannovo.uisdk.util.helper;

import com.lannovo.uisdk.bean.model.StyleInfo;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Styles of stickers and bubbles: the preview size they are laid out in, and the reading of a
 * style folder's config.json.
 */
public class CommonStyleUtils {
    /** A style from the network (special) or a plain one. */
    public enum STYPE {
        normal, special
    }

    /**
     * Both are 0 until init is called.
     */
    private static int sPreviewWidth, sPreviewHeight;

    /**
     * The size of the preview that styles are laid out in.
     */
    public static void init(int width, int height) {
        sPreviewWidth = width;
        sPreviewHeight = height;
    }

    /**
     * Reads the picture size, frame time and name of a style's config.json into info; false when
     * the file is missing or unreadable.
     */
    public static boolean getConfig(File config, StyleInfo info) {
        String json = FileUtils.readTxtFile(config);
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing width or height reads as 0.
            info.w = object.optInt("width");
            info.h = object.optInt("height");
            // The file gives the duration in seconds, truncated here to milliseconds: 0.04 gives
            // 40, and a missing value gives 0.
            info.du = (int) (object.optDouble("duration", 0) * 1000);
            // Any frame count under 1, or none at all, becomes 1.
            info.frameCount = Math.max(1, object.optInt("frameCount", 1));
            String name = object.optString("name");
            // The code is set only when name.png sits beside config.json; otherwise info.code
            // keeps its old value.
            if (!name.isEmpty() && new File(config.getParent(), name + ".png").exists()) {
                info.code = name;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
