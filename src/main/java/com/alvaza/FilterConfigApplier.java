/*
 * Turns the JSON of a filter pack into VisualCustomFilter objects whose shader and texture paths
 * point into the pack folder. buildEffectFilter makes one filter per entry of an effects array,
 * applyFilterConfig fills each filter from its own object, and applyTextureResources turns that
 * object's texture list into TextureResource entries. The first filter built carries the chain: it
 * takes the caller's duration and holds the rest as its others.
 */
package com.alvaza;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.models.VisualCustomFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a custom filter from a pack's JSON: "fragShader"/"vertShader" (files in the pack folder),
 * and "textures": [{"name", "file", "type"}] where type 0 is an image and 2 a mask. A file that is
 * missing is skipped.
 */
public class FilterConfigApplier {

    /** Reads the textures; with register only those whose file exists are kept. */
    public static void applyTextureResources(JSONObject json, VisualCustomFilter filter, String dir, boolean register, Object extra) {
        // With no "textures" key, or a value that is not an array, the filter's texture resources
        // stay as they were and are not cleared.
        JSONArray textures = json.optJSONArray("textures");
        if (textures == null) {
            return;
        }
        List<TextureResource> list = new ArrayList<>();
        for (int i = 0; i < textures.length(); i++) {
            JSONObject t = textures.optJSONObject(i);
            if (t == null) {
                continue;
            }
            String file = t.optString("file", "");
            // An empty or missing "file" gives a null path, and such an entry is kept even with
            // register on, because the existence check needs a path.
            String path = TextUtils.isEmpty(file) ? null : new File(dir, file).getAbsolutePath();
            if (register && path != null && !new File(path).exists()) {
                continue;
            }
            // A missing name becomes "texture" plus the entry's index, so the third entry becomes
            // "texture2"; the index also counts entries that were skipped.
            list.add(new TextureResource(t.optString("name", "texture" + i), path, t.optInt("type", 0)));
        }
        // Replaces the whole texture set, so an array whose entries were all skipped leaves the
        // filter with an empty one.
        filter.setTextureResources(list.toArray(new TextureResource[0]));
    }

    /** Shaders, duration and textures of one filter object of the pack. */
    public static void applyFilterConfig(Context context, VisualCustomFilter filter, boolean register, JSONObject json, String dir, Object extra) {
        String fragment = json.optString("fragShader", "");
        // A shader file that is named but not found keeps the filter's current shader.
        if (!TextUtils.isEmpty(fragment) && new File(dir, fragment).exists()) {
            filter.setFragmentShader(new File(dir, fragment).getAbsolutePath());
        }
        String vertex = json.optString("vertShader", "");
        if (!TextUtils.isEmpty(vertex) && new File(dir, vertex).exists()) {
            filter.setVertexShader(new File(dir, vertex).getAbsolutePath());
        }
        // has() is checked so that a pack without a duration keeps the filter's duration instead
        // of setting it to 0.
        if (json.has("duration")) {
            filter.setDuration((float) json.optDouble("duration", 0));
        }
        applyTextureResources(json, filter, dir, register, extra);
    }

    /** A filter chain: the first effect is the filter, the others run after it; null when empty. */
    public static VisualCustomFilter buildEffectFilter(Context context, JSONArray effects, boolean register, float duration, String dir, Object extra)
            throws JSONException {
        if (effects.length() == 0) {
            return null;
        }
        VisualCustomFilter first = null;
        List<VisualCustomFilter> others = new ArrayList<>();
        for (int i = 0; i < effects.length(); i++) {
            JSONObject effect = effects.getJSONObject(i);
            String builtIn = effect.optString("builtIn", "");
            // A non-empty "builtIn" picks the two-argument constructor with that name;
            // applyFilterConfig may still replace its shaders with pack files.
            VisualCustomFilter filter = TextUtils.isEmpty(builtIn) ? new VisualCustomFilter() : new VisualCustomFilter(false, builtIn);
            filter.setName(effect.optString("name", ""));
            applyFilterConfig(context, filter, register, effect, dir, extra);
            if (first == null) {
                first = filter;
            } else {
                others.add(filter);
            }
        }
        // Overrides any "duration" from the first effect's JSON, while the other filters keep
        // theirs. first is never null here: the array is non-empty, and getJSONObject throws on an
        // entry that is not an object.
        first.setDuration(duration);
        first.setOther(others);
        return first;
    }
}
