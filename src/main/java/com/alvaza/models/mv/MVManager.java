/*
 * A single shared instance reads an MV folder's config.json into a descriptor and copies its start
 * and end onto the public info. It also keeps registered descriptors keyed by id, in registration
 * order.
 */
package com.alvaza.models.mv;

import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses MV folders and keeps the registered ones by id. An MV folder holds config.json:
 * {"name", "start", "end" (ms), "fps", "ae" (animation folder), "music": [file names]}.
 */
public class MVManager {
    private static final MVManager INSTANCE = new MVManager();
    /**
     * A LinkedHashMap keeps registration order. Registering another descriptor with the same id
     * replaces the entry but keeps its place in that order.
     */
    private final Map<Integer, MVDescriptor> registered = new LinkedHashMap<>();

    public static MVManager getInstance() {
        return INSTANCE;
    }

    public void parse(MVDescriptor descriptor, com.alvaza.models.MVInfo info, String folder) throws JSONException {
        File config = new File(folder, "config.json");
        // The path is set even when there is no config, so a folder without config.json leaves the
        // descriptor with only its path and leaves info untouched.
        descriptor.setPath(folder);
        if (!config.isFile()) {
            return;
        }
        // A malformed file throws JSONException before any field is set.
        JSONObject json = new JSONObject(FileUtils.readTxtFile(config));
        // Missing keys fall back to defaults: name to the info's name, start and end to 0, fps to
        // 30.
        descriptor.setName(json.optString("name", info.getName()));
        descriptor.setStart(json.optInt("start", 0));
        descriptor.setEnd(json.optInt("end", 0));
        descriptor.setFrameRate(json.optInt("fps", 30));
        String ae = json.optString("ae", "");
        // A missing or empty "ae" gives a null AE path. Otherwise the value is resolved against
        // the folder, e.g. "anim" in /mv/a gives /mv/a/anim.
        descriptor.setAEPath(ae.isEmpty() ? null : new File(folder, ae).getAbsolutePath());
        JSONArray music = json.optJSONArray("music");
        // Each music name is resolved against the folder and appended to the list already held by
        // the descriptor.
        for (int i = 0; music != null && i < music.length(); i++) {
            descriptor.getAudioFiles().add(new File(folder, music.getString(i)).getAbsolutePath());
        }
        // Reached only when config.json exists.
        info.setStart(descriptor.getStart());
        info.setEnd(descriptor.getEnd());
    }

    public void register(MVDescriptor descriptor, String path) {
        // The given path replaces the descriptor's path before the descriptor is keyed by its
        // current id.
        descriptor.setPath(path);
        registered.put(descriptor.getId(), descriptor);
    }
}
