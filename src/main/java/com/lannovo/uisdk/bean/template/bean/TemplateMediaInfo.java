/*
 * Flattens one template entry, either a picture-in-picture item or the first media of a main-track
 * scene, into a plain record of path, replace type, group id and time range. It reads and writes
 * that record as JSON, storing the replace type as its enum ordinal.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.bean.template.LockingType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMediaInfo {
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_PATH = "path";
    private static final String KEY_GROUP = "groupId";
    /**
     * 用于显示时间
     */
    public float timelineFrom;
    public float timelineTo;

    public int groupId;

    public LockingType replaceType;

    public String path;

    public TemplateMediaInfo() {
    }

    public void setTemplateOverlay(TemplatePip overlay) {
        // groupId is taken even when the overlay has no media; the times, type and path are copied
        // only when media is present.
        if (overlay != null) {
            this.groupId = overlay.groupId;
            TemplateMedia media = overlay.media;
            if (media != null) {
                this.timelineFrom = overlay.timelineFrom;
                this.timelineTo = overlay.timelineTo;
                this.replaceType = media.replaceType;
                this.path = media.path;
            }
        }
    }

    /**
     * 添加主轨视频
     *
     * @return 用于计算 再添加一张主轨时，时间线起始
     */
    public float setTemplateScenes(TemplateScenes scenes, float timelineFrom) {
        // Each scene gets a fixed 1000-unit span starting at the passed time, and the end is
        // returned so calls can be chained: 0 gives 0 to 1000 and returns 1000, and the next call
        // with 1000 gives 1000 to 2000. With no scene or an empty media list, the input time comes
        // back unchanged.
        if (scenes != null) {
            this.groupId = scenes.groupId;
            ArrayList<TemplateMedia> mediaArray = scenes.getMediaList();
            if (mediaArray.size() > 0) {
                TemplateMedia media = mediaArray.get(0);
                this.replaceType = media.replaceType;
                this.path = media.path;
                this.timelineFrom = timelineFrom;
                this.timelineTo = timelineFrom + 1000;
                return this.timelineTo;
            }
        }
        return timelineFrom;
    }

    public boolean readJson(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        this.path = obj.optString(KEY_PATH);

        // optDouble yields NaN for a missing key, so absent times read as NaN rather than 0.
        this.timelineFrom = (float) obj.optDouble(KEY_TIMELINE_FROM);
        this.timelineTo = (float) obj.optDouble(KEY_TIMELINE_TO);

        int replaceType = obj.optInt(KEY_REPLACE_TYPE);
        // The stored number must be a valid LockingType ordinal; a missing key reads as 0, the
        // first constant.
        this.replaceType = LockingType.values()[replaceType];


        this.groupId = obj.optInt(KEY_GROUP);
        return true;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_PATH, this.path);
            obj.put(KEY_TIMELINE_FROM, this.timelineFrom);
            obj.put(KEY_TIMELINE_TO, this.timelineTo);

            // A null type is written as 0, which reads back as the first LockingType constant.
            int type = replaceType == null ? 0 : replaceType.ordinal();
            obj.put(KEY_REPLACE_TYPE, type);

            obj.put(KEY_GROUP, this.groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
