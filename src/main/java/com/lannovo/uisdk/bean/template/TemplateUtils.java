/*
 * Static helpers for the template format. Blend modes are stored in config.json as an index into a
 * fixed table, and getBlend and getBlendIndex convert between the two. getGroupColor cycles a
 * fixed palette by group number. registeredMask registers a mask with the engine and records the
 * mask only when registration succeeds.
 */
package com.lannovo.uisdk.bean.template;

import android.graphics.Color;

import com.lannovo.uisdk.util.AppConfiguration;
import com.alvaza.AlvaZaHelper;
import com.alvaza.models.BlendParameters;

import java.io.File;

/**
 * Helpers of the template format: folders, blend modes by their stored index, group colours and
 * mask registration.
 */
public class TemplateUtils {
    /**
     * Blend modes by the index config.json stores (blendType); 0 is none.
     */
    private static BlendParameters[] blends() {
        // A new array of new instances is built on every call, so no BlendParameters object is
        // shared between callers.
        return new BlendParameters[]{null, new BlendParameters.Screen(), new BlendParameters.Darken(),
                new BlendParameters.Overlay(), new BlendParameters.Multiply(), new BlendParameters.Lighten(),
                new BlendParameters.HardLight(), new BlendParameters.SoftLight(), new BlendParameters.LinearBurn(),
                new BlendParameters.ColorBurn(), new BlendParameters.ColorDodge()};
    }

    /**
     * Eight colours, used in order by group and repeated after the eighth group.
     */
    private static final int[] GROUP_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.MAGENTA, Color.CYAN, 0xFFFF8800, 0xFF8800FF};

    /**
     * Makes (when missing) the folder name under root and returns its path.
     */
    public static String mkDir(String root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Returns the absolute path both when the folder already existed and when it was just
        // created.
        return dir.getAbsolutePath();
    }

    public static BlendParameters getBlend(int index) {
        BlendParameters[] blends = blends();
        // Index 0 and out-of-range values give null; for example, 3 gives Overlay and 11 gives
        // null.
        return index > 0 && index < blends.length ? blends[index] : null;
    }

    public static int getBlendIndex(BlendParameters parameters) {
        // Null, and any value that matches no entry of the table, both map to 0, the no-blend
        // index.
        if (parameters == null) return 0;
        BlendParameters[] blends = blends();
        // Starts at 1 because slot 0 is null and would fail the equals call.
        for (int i = 1; i < blends.length; i++) {
            if (blends[i].equals(parameters)) return i;
        }
        return 0;
    }

    /**
     * The colour a group is marked with (groups count from 1).
     */
    public static int getGroupColor(int group) {
        // Group 1 gives RED and group 8 gives the last colour; group 9 wraps back to RED. Because
        // of abs, group 0 maps to GREEN.
        return GROUP_COLORS[Math.abs(group - 1) % GROUP_COLORS.length];
    }

    /**
     * Registers a mask folder with the engine (and records it by name); 0 when it fails.
     */
    public static int registeredMask(String path) {
        int id = AlvaZaHelper.registerMask(path);
        // Only a nonzero id counts as a success, and only then is the path recorded with
        // AppConfiguration.
        if (id != 0) {
            AppConfiguration.putMask(path);
        }
        return id;
    }
}
