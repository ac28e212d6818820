/*
 * Holds a colour as four channel fractions from 0 to 1 and converts between them, a packed Android
 * ARGB int and JSON.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.Color;

import com.lannovo.uisdk.bean.template.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色
 */

public class TemplateColor implements BaseInfo<Integer> {
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_RED = "red";
    private static final String KEY_GREEN = "green";
    private static final String KEY_BLUE = "blue";
    public float red;
    @Override
    public Integer getData(final String folder) {
        // Each fraction is scaled to the 0 to 255 range and rounded, so an alpha of 0.5 gives
        // Math.round(127.5) = 128.
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    @Override
    public boolean setData(final Integer integer) {
        // The 1.f factor forces float division. An alpha of 0x80 gives 128 / 255 ≈ 0.502, which
        // getData rounds back to 128, so a round trip keeps the int unchanged.
        alpha = 1.f * Color.alpha(integer) / 255;
        red = 1.f * Color.red(integer) / 255;
        green = 1.f * Color.green(integer) / 255;
        blue = 1.f * Color.blue(integer) / 255;
        return true;
    }

    private static final int COLOR_MAX = 255;
    public float green;
    public float blue;
    public float alpha;

    @Override
    public boolean moveFile(final String s, final String s1, final String s2) {
        return true;
    }

    @Override
    public boolean readJson(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Absent keys read as NaN from optDouble, not as 0.
        red = (float) jsonObject.optDouble(KEY_RED);
        green = (float) jsonObject.optDouble(KEY_GREEN);
        blue = (float) jsonObject.optDouble(KEY_BLUE);
        alpha = (float) jsonObject.optDouble(KEY_ALPHA);
        return true;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put(KEY_RED, red);
            object.put(KEY_GREEN, green);
            object.put(KEY_BLUE, blue);
            object.put(KEY_ALPHA, alpha);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
