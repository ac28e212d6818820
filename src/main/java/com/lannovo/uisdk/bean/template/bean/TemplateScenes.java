/*
 * Holds one template scene: a list of media plus an optional background that is either a colour or
 * an image with blur, display rect and angle. Data comes in from JSON (readJson, or readJson2 for
 * the single-media form) or from an editor ReplaceMedia (setMedia). It goes out as a playback
 * PEScene (getScene), an editor ReplaceMedia (getReplace), a TemplatePip (toPip) or JSON
 * (toJson2). getScene and getReplace build their result once and cache it, so media or background
 * changes after the first call do not reach them. moveFile likewise remembers a completed run and
 * does not repeat it.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.Utils;
import com.lannovo.uisdk.util.helper.PipHelper;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateScenes {

    private static final String KEY_DEFAULT = "isDefault";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_IDENTIFIER = "identifier";

    private static final String KEY_MEDIA = "media";

    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_BACKGROUND_TYPE = "type";

    private static final String KEY_BACKGROUND_COLOR = "color";
    private static final String KEY_BACKGROUND_BLUR = "blurIntensity";

    private static final String KEY_BACKGROUND_PATH = "imagePath";
    private static final String KEY_BACKGROUND_SHOW_RECTF = "showRectF";
    private static final String KEY_BACKGROUND_ROTATE = "rotate";
    private static final String TAG = "TemplateScenes";

    /**
     * Final list that setMedia, readJson and readJson2 clear and refill; getMediaList hands out
     * this same list, so callers' edits change the scene directly.
     */
    private final ArrayList<TemplateMedia> mediaList = new ArrayList<>();

    public String identifier;
    public boolean isDefault;
    public int groupId;

    // 背景
    // -1 OG
    // 0 COLOR
    // 1 BG
    public int type = -1;
    public TemplateColor color;
    public float blurIntensity;
    public String imagePath;

    /**
     * Filled by setMedia or readJson; getReplace only uses it when the background image's ImageOb
     * has segment type 2.
     */
    public final SizeInfo bgShowRectF = new SizeInfo();
    /**
     * setMedia stores this in [0, 360); readJson keeps whatever integer the JSON holds.
     */
    public int bgShowAngle = 0;

    /**
     * mScene and mReplaceMedia cache the first results of getScene and getReplace; mSuccess
     * records a moveFile run in which every media succeeded.
     */
    private PEScene mScene;
    private boolean mSuccess;
    private ReplaceMedia mReplaceMedia;

    //获取桌布，可以只使用一次
    public PEScene getScene(String root) {
        // Built only on the first call with a non-empty list; with an empty list it returns null
        // until media are added, and later calls return the same scene even if mediaList has
        // changed.
        if (mScene == null && mediaList.size() > 0) {
            mScene = new PEScene();
            for (TemplateMedia templateMedia : mediaList) {
                PEImageObject peImageObject = templateMedia.getData(root);
                if (peImageObject != null) {
                    peImageObject.setTag(null);
                    // A positive blur goes through PipHelper; otherwise the filter list is reset
                    // with null, and if that throws, the exception is only printed and the object
                    // is still added.
                    if (templateMedia.blurIntensity > 0) {
                        PipHelper.onBlurBG(peImageObject, templateMedia.blurIntensity);
                    } else {
                        try {
                            peImageObject.changeFilterList(null);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mScene.setPEImage(peImageObject);
                }

            }
        }
        return mScene;
    }

    //需要设置一次默认缩略图
    public ReplaceMedia getReplace(int end, String root) {
        // The loop makes a fresh ReplaceMedia for every media whose getData is non-null, so with
        // several usable media the one built from the last is kept; if none is usable the result
        // stays null and the loop runs again on the next call.
        if (mReplaceMedia == null) {
            for (int i = 0; i < mediaList.size(); i++) {
                TemplateMedia templateMedia = mediaList.get(i);
                if (templateMedia != null) {
                    PEImageObject peImageObject = templateMedia.getData(root);
                    if (peImageObject == null)
                        continue;
                    mReplaceMedia = new ReplaceMedia(ReplaceType.TypeBG);
                    mReplaceMedia.setLockingType(templateMedia.replaceType);
                    // Duration is fixed at 3 seconds; the position is the caller's end value.
                    mReplaceMedia.setDuration(Utils.s2ms(3f));
                    mReplaceMedia.setPosition(end);
                    mReplaceMedia.setGroup(groupId);
                    // getData may return null; such media are skipped above.
                    mReplaceMedia.setCover(peImageObject.getMediaPath());

                    // Only a Locking media shares its live PEImageObject, so the frame follows
                    // that object's changes.
                    if (templateMedia.replaceType == LockingType.Locking) {
                        mReplaceMedia.setLocking(true);
                        //框框根据该对象实时变化
                        mReplaceMedia.setMediaObject(peImageObject);
                    }
                    // Background follows type: 0 sets the colour if one exists, 1 builds an image
                    // background, and -1 (or any other value) adds none.
                    if (type == 0) {
                        if (color != null)
                            mReplaceMedia.setBackgroundColor(color.getData(root));
                    } else if (type == 1) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            try {
                                // The local imagePath is the stored path resolved against root; it
                                // shadows the field.
                                String imagePath = PathUtils.getFilePath(root, this.imagePath);
                                PEImageObject bg = new PEImageObject(imagePath);
                                // Fit choice: a non-ImageOb tag, or segment type 1, expands to
                                // fill; type 2 restores the saved rect and angle; any other
                                // segment type leaves bg at its own defaults.
                                if (peImageObject.getTag() instanceof ImageOb) {
                                    ImageOb ob = (ImageOb) peImageObject.getTag();
                                    // 分割类型：1 铺满，2 按保存的显示区域和角度
                                    if (ob.getSegmentType() == 1) {
                                        bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                    } else if (ob.getSegmentType() == 2) {
                                        bg.setShowRectF(bgShowRectF.getShowRectF());
                                        bg.setShowAngle(bgShowAngle);
                                    }
                                } else {
                                    bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                }
                                mReplaceMedia.setBackgroundMedia(bg);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }
        return mReplaceMedia;
    }

    public ArrayList<TemplateMedia> getMediaList() {
        return mediaList;
    }

    public void setMedia(ReplaceMedia replaceMedia) {
        if (replaceMedia == null)
            return;
        // Each call makes a new identifier, so a scene rebuilt from the same ReplaceMedia gets a
        // different one.
        identifier = "scene_" + Utils.getId();

        // The whole list is replaced by exactly one media wrapping replaceMedia.
        mediaList.clear();
        TemplateMedia scenesMedia = new TemplateMedia();
        scenesMedia.setReplace(replaceMedia);
        groupId = replaceMedia.getGroup();
        mediaList.add(scenesMedia);

        //设置背景
        PEImageObject bg = replaceMedia.getBackgroundMedia();
        if (bg != null) {
            type = 1;
            imagePath = bg.getMediaPath();
            // Every filter whose id matches sets blurIntensity, so the last match wins; with no
            // match the earlier value stays.
            for (VisualFilterConfig filterConfig : bg.getFilterList()) {
                // 65548：模糊滤镜
                if (filterConfig.getId() == 65548)
                    blurIntensity = (float) filterConfig.getDefaultValue();
            }
            bgShowRectF.setShowRectF(bg.getShowRectF());
            bgShowAngle = bg.getShowAngle();
            // Normalizes to [0, 360): -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 + 360)
            // % 360 = 90.
            bgShowAngle = (bgShowAngle % 360 + 360) % 360;
        } else if (replaceMedia.getBackgroundColor() != Integer.MIN_VALUE) {
            type = 0;
            color = new TemplateColor();
            color.setData(replaceMedia.getBackgroundColor());
        }
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 转换为片中片
     */
    public TemplatePip toPip() {
        // Only the first media is carried over, by reference, and the timeline is fixed at 0 to 1;
        // an empty list gives null.
        if (mediaList.size() == 0)
            return null;

        TemplatePip pip = new TemplatePip();
        pip.groupId = groupId;
        pip.identifier = identifier;
        pip.timelineFrom = 0;
        pip.timelineTo = 1;
        pip.media = mediaList.get(0);
        return pip;
    }

    /**
     * 读取已有模板
     */
    @Deprecated
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;

        identifier = object.optString(KEY_IDENTIFIER);
        isDefault = object.optBoolean(KEY_DEFAULT);
        // Missing keys give "" for identifier, false for isDefault and 0 for groupId.
        groupId = object.optInt(KEY_GROUP);

        mediaList.clear();
        JSONArray media = object.optJSONArray(KEY_MEDIA);
        if (media != null) {
            for (int i = 0; i < media.length(); i++) {
                TemplateMedia item = new TemplateMedia();
                // Entries whose TemplateMedia.readJson returns false are dropped, so the list can
                // be shorter than the JSON array.
                if (item.readJson(media.optJSONObject(i))) {
                    mediaList.add(item);
                }
            }
        }

        JSONObject bg = object.optJSONObject(KEY_BACKGROUND);
        if (bg != null) {
            // A missing type reads as 0; if the whole background object is missing, type and the
            // other background fields keep their earlier values.
            type = bg.optInt(KEY_BACKGROUND_TYPE);
            if (type == 0) {
                if (bg.has(KEY_BACKGROUND_COLOR)) {
                    color = new TemplateColor();
                    color.readJson(bg.optJSONObject(KEY_BACKGROUND_COLOR));
                }
            } else if (type == 1) {
                // optDouble yields NaN when the key is missing.
                blurIntensity = (float) bg.optDouble(KEY_BACKGROUND_BLUR);
                imagePath = bg.optString(KEY_BACKGROUND_PATH);
                bgShowRectF.readJson(bg.optJSONObject(KEY_BACKGROUND_SHOW_RECTF));
                bgShowAngle = bg.optInt(KEY_BACKGROUND_ROTATE);
            }

        }

        // Any non-null object counts as success, even with no media or background.
        return true;
    }

    /**
     * 读取已有简化模板，只含单个媒体
     */
    public boolean readJson2(JSONObject source) {
        if (source == null)
            return false;
        mediaList.clear();
        JSONObject media = source.optJSONObject(KEY_MEDIA);
        if (media != null) {
            TemplateMedia item = new TemplateMedia();
            if (item.readJson(media)) {
                mediaList.add(item);
            }
            // groupId is read only when the media object exists; the result is true either way.
            groupId = source.optInt(KEY_GROUP);
        }
        return true;
    }

    public JSONObject toJson2() {
        JSONObject object = new JSONObject();
        // Counterpart of readJson2: it writes only the first media and groupId, so identifier,
        // isDefault and background are not stored, and an empty list gives an empty object.
        if (mediaList.size() > 0) {
            try {
                object.put(KEY_MEDIA, mediaList.get(0).toJson());
                object.put(KEY_GROUP, groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    public boolean moveFile(String old, String fromPath, String filePath) {
        // mSuccess is set first and cleared by the first failing media, which also stops the loop;
        // after a failure the next call walks the whole list again from the start.
        if (mSuccess)
            return true;
        mSuccess = true;

        for (int i = 0; i < mediaList.size(); i++) {
            TemplateMedia item = mediaList.get(i);
            if (!item.moveFile(old, fromPath, filePath)) {
                mSuccess = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the same context to every media in the list.
     */
    public void setContent(Context context) {
        for (int i = 0; i < mediaList.size(); i++) {
            TemplateMedia item = mediaList.get(i);
            item.setContext(context);
        }
    }

    @Override
    public String toString() {
        return "TemplateScenes{" +
                "identifier='" + identifier + '\'' +
                ", isDefault=" + isDefault +
                ", groupId=" + groupId +
                ", mediaList=" + mediaList +
                ", type=" + type +
                ", color=" + color +
                ", blurIntensity=" + blurIntensity +
                ", imagePath='" + imagePath + '\'' +
                ", mScene=" + mScene +
                ", mSuccess=" + mSuccess +
                '}';
    }
}
