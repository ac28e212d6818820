package com.animation.core;

import android.graphics.Rect;

import com.do_.do_.byte_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animation player's composition (the player is not served): its size, frame
 * rate, duration and image assets, read from a composition file in the common JSON animation
 * layout (w, h, fr, ip, op, assets with id, w, h, u, p).
 */
public class AEComposition {
    private final Rect bounds;
    private final float frameRate;
    private final float duration;
    private final List<byte_> assets = new ArrayList<>();

    private AEComposition(Rect bounds, float frameRate, float duration) {
        this.bounds = bounds;
        this.frameRate = frameRate;
        this.duration = duration;
    }

    public static AEComposition fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        float frameRate = (float) root.getDouble("fr");
        AEComposition composition = new AEComposition(new Rect(0, 0, root.getInt("w"), root.getInt("h")),
                frameRate, (float) ((root.getDouble("op") - root.optDouble("ip", 0)) / frameRate * 1000));
        JSONArray assets = root.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            if (asset.has("p")) {
                composition.assets.add(new byte_(asset.getString("id"), asset.optInt("w"), asset.optInt("h"),
                        asset.optString("u"), asset.getString("p")));
            }
        }
        return composition;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * @return milliseconds
     */
    public float getDuration() {
        return duration;
    }

    public List<byte_> getAssets() {
        return assets;
    }
}
