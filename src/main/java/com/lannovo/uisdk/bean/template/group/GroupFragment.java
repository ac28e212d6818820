/*
 * Holds one timed segment of a template group (a cover path, a timeline range, a scene identifier,
 * and lists of overlay and subtitle identifiers) and converts it to and from an org.json object.
 * toJson writes the fields under fixed keys and readJson reads those same keys back, resetting
 * every field, so toJson output can be fed straight into readJson.
 */
package com.lannovo.uisdk.bean.template.group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment {

    /**
     * 是否是默认组分段
     */
    public boolean isDefaultFragment;
    /**
     * 封面
     */
    public String coverPath;
    /**
     * 时间线开始
     */
    public float timelineFrom;
    /**
     * 时间线结束
     */
    public float timelineTo;
    /**
     * 场景ID
     */
    public String sceneIdentifiers;
    /**
     * 字幕或画中画ID
     */
    public ArrayList<String> overlayList = new ArrayList<>();
    public ArrayList<String> subtitleList = new ArrayList<>();

    /**
     * These keys are shared by toJson and readJson. The scene key is singular even though the
     * field name is plural, so stored data uses sceneIdentifier.
     */
    private final static String KEY_DEFAULT = "isDefaultFragment";
    private final static String KEY_COVER_PATH = "coverPath";
    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    private final static String KEY_TIME_LINE_TO = "timelineTo";
    private final static String KEY_SCENE_IDENTIFIER = "sceneIdentifier";
    private final static String KEY_OVERLAY_IDENTIFIER = "overlayIdentifiers";
    private final static String KEY_SUBTITLE_IDENTIFIER = "subtitleIdentifiers";

    public GroupFragment() {
    }

    /**
     * Copies the contents of both lists into this object's own lists, so later changes to the
     * caller's lists do not reach this fragment. A null list leaves the matching list empty.
     */
    public GroupFragment(float from, float to, String coverPath, String sceneIdentifiers, ArrayList<String> overlayList, ArrayList<String> subtitleList) {
        this.timelineFrom = from;
        this.timelineTo = to;
        this.coverPath = coverPath;
        this.sceneIdentifiers = sceneIdentifiers;
        this.overlayList.clear();
        if (overlayList != null)
            this.overlayList.addAll(overlayList);
        this.subtitleList.clear();
        if (subtitleList != null)
            this.subtitleList.addAll(subtitleList);
    }

    public void setDefaultFragment(boolean defaultFragment) {
        isDefaultFragment = defaultFragment;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DEFAULT, isDefaultFragment);
            jsonObject.put(KEY_COVER_PATH, coverPath);
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
            jsonObject.put(KEY_SCENE_IDENTIFIER, sceneIdentifiers);
            // Empty lists are left out of the JSON entirely, and readJson treats a missing array
            // as an empty list.
            if (overlayList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String s : overlayList) {
                    array.put(s);
                }
                jsonObject.put(KEY_OVERLAY_IDENTIFIER, array);
            }
            if (subtitleList.size() > 0) {
                JSONArray array = new JSONArray();
                for (String s : subtitleList) {
                    array.put(s);
                }
                jsonObject.put(KEY_SUBTITLE_IDENTIFIER, array);
            }

        } catch (JSONException e) {
            // If a put fails, for example on a NaN or infinite timeline value, the remaining keys
            // are skipped and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns false only for a null root, leaving all fields untouched. Otherwise every field is
     * overwritten, and a missing key gives false, an empty string, or NaN for the timeline values.
     */
    public boolean readJson(JSONObject root) {
        if (root == null)
            return false;
        isDefaultFragment = root.optBoolean(KEY_DEFAULT);
        coverPath = root.optString(KEY_COVER_PATH);
        timelineFrom = (float) root.optDouble(KEY_TIME_LINE_FROM);
        timelineTo = (float) root.optDouble(KEY_TIME_LINE_TO);
        sceneIdentifiers = root.optString(KEY_SCENE_IDENTIFIER);
        // Each list is cleared before reading, so reusing an object does not append to its old
        // identifiers.
        overlayList.clear();
        JSONArray array = root.optJSONArray(KEY_OVERLAY_IDENTIFIER);
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                overlayList.add(array.optString(i));
        }
        subtitleList.clear();
        JSONArray array2 = root.optJSONArray(KEY_SUBTITLE_IDENTIFIER);
        if (array2 != null) {
            for (int i = 0; i < array2.length(); i++)
                subtitleList.add(array2.optString(i));
        }
        return true;
    }
}
