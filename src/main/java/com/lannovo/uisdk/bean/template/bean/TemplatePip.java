/*
 * Holds one picture-in-picture entry of a template: a TemplateMedia, an identifier, a group id, a
 * time range and an optional TemplatePipBg. Entries come either from a ReplaceMedia through
 * setMedia or from JSON through readJson. getReplace turns an entry back into a ReplaceMedia
 * placeholder, getCollage into a CollageInfo, and toJson into JSON. moveFile copies the media file
 * and then the background file through their own moveFile methods.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.alvaza.models.PEImageObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板画中画
 */
public class TemplatePip {
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_MEDIA_BACKGROUND = "background";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";

    public TemplateMedia media;
    public String identifier;
    public int groupId;
    public float timelineFrom;
    public float timelineTo;
    private ReplaceMedia mReplaceMedia;

    private TemplatePipBg mPipBg;

    /**
     * Cached after the first call, so later index or baseFolder values are ignored. A media whose
     * getData returns null gives null.
     */
    public ReplaceMedia getReplace(int index, String baseFolder) {
        if (media == null) {
            return null;
        }
        if (mReplaceMedia == null) {
            PEImageObject mediaObject = media.getData(baseFolder);
            if (mediaObject == null) {
                return null;
            }
            // The placeholder always has duration 0 and uses the media path as its cover; the
            // media object itself is attached only for locked media.
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypePip);
            mReplaceMedia.setLockingType(media.replaceType);
            mReplaceMedia.setDuration(0);
            mReplaceMedia.setPosition(index);
            mReplaceMedia.setGroup(groupId);
            mReplaceMedia.setCover(mediaObject.getMediaPath());
            if (media.replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(mediaObject);
            }
        }
        return mReplaceMedia;
    }

    public TemplatePip() {
    }

    /**
     * Unlike getReplace, this builds a new CollageInfo on each call.
     */
    public CollageInfo getCollage(String baseFolder) {
        if (media != null) {
            PEImageObject imageObject = media.getData(baseFolder);
            if (imageObject == null) {
                return null;
            }
            CollageInfo collage = new CollageInfo(imageObject);
            collage.identifier = this.identifier;
            collage.groupId = groupId;

            // The background is applied onto this collage, but TemplatePipBg caches its result and
            // does the work only on its first successful call, so later collages are returned
            // without it being applied again.
            if (mPipBg != null) {
                mPipBg.getData(baseFolder, collage);
            }
            return collage;
        }
        return null;
    }

    public void setMedia(ReplaceMedia media) {
        if (media == null) {
            return;
        }
        if (media.getIdentifier() == null) {
            // Without an identifier from the source, one is made from its hash code, giving pip_
            // followed by that number.
            identifier = String.format("pip_%s", String.valueOf(media.hashCode()));
        } else {
            identifier = media.getIdentifier();
        }

        this.groupId = media.getGroup();

        // The time range is always reset to 0 to 3 s, whatever the source held.
        this.timelineFrom = 0;
        this.timelineTo = 3;

        this.media = new TemplateMedia();
        this.media.setReplace(media);

        // A background image takes precedence over a colour, and Integer.MIN_VALUE means no
        // colour. When neither is present, any existing background is kept.
        PEImageObject bgOb = media.getBackgroundMedia();
        if (bgOb != null) {
            mPipBg = new TemplatePipBg();
            mPipBg.setData(bgOb);
        } else {
            int bgColor = media.getBackgroundColor();
            if (bgColor != Integer.MIN_VALUE) {
                mPipBg = new TemplatePipBg();
                mPipBg.setData(bgColor);
            }
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    public boolean readJson(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        identifier = obj.optString(KEY_IDENTIFIER);
        groupId = obj.optInt(KEY_GROUP);

        JSONObject mediaObj = obj.optJSONObject(KEY_MEDIA);
        // A TemplateMedia is created even when the media key is missing.
        media = new TemplateMedia();
        media.readJson(mediaObj);

        // The background is replaced only when the key is present; otherwise the current one
        // stays.
        if (obj.has(KEY_MEDIA_BACKGROUND)) {
            mPipBg = new TemplatePipBg();
            mPipBg.readJson(obj.optJSONObject(KEY_MEDIA_BACKGROUND));
        }

        this.timelineFrom = (float) obj.optDouble(KEY_TIME_LINE_FROM);
        // Negative starts are clamped to 0; a missing start reads as NaN, which fails this test
        // and stays NaN.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        this.timelineTo = (float) obj.optDouble(KEY_TIME_LINE_TO);
        return true;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_IDENTIFIER, identifier);

            obj.put(KEY_GROUP, groupId);

            if (media != null) {
                JSONObject mediaObj = media.toJson();
                obj.put(KEY_MEDIA, mediaObj);
            }

            if (mPipBg != null) {
                obj.put(KEY_MEDIA_BACKGROUND, mPipBg.toJson());
            }
            // org.json rejects NaN, so a NaN time makes put throw; the exception is caught and the
            // object is returned with only the keys added before it.
            obj.put(KEY_TIME_LINE_FROM, timelineFrom);
            obj.put(KEY_TIME_LINE_TO, timelineTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public boolean moveFile(String srcFile, String directory, String folder) {
        if (media != null) {
            // The background is copied only after the media copy succeeds, and its result is then
            // returned. When there is no media, false is returned without copying anything.
            boolean moveFile = media.moveFile(srcFile, directory, folder);
            if (moveFile) {
                if (mPipBg != null) {
                    return mPipBg.moveFile(srcFile, directory, folder);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void setContent(Context context) {
        if (media != null) {
            // Forwards the context to the media only; the background gets none.
            media.setContext(context);
        }
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "TemplatePip{" +
                "identifier='" + identifier + '\'' +
                ", groupId=" + groupId +
                ", media=" + media +
                ", timelineFrom=" + timelineFrom +
                ", timelineTo=" + timelineTo +
                ", mReplaceMedia=" + mReplaceMedia +
                ", mPipBg=" + mPipBg +
                '}';
    }
}
