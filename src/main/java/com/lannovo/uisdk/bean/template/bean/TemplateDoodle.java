/*
 * Converts between a GraffitiInfo doodle and its template form, which is a single TemplateMedia:
 * an image file reference plus its display rectangle. readJson and toJson move that media under
 * the "media" key. getData rebuilds a GraffitiInfo by resolving the stored path against a base
 * folder, and setData goes the other way. moveFile and setContent only forward to the media, so
 * neither has any effect until readJson or setData has set it.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.graphics.RectF;

import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.caption.CaptionLiteObject;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDoodle implements BaseInfo<GraffitiInfo> {
    private static final String KEY_MEDIA = "media";

    public TemplateMedia media;

    private GraffitiInfo mGraffitiInfo;

    @Override
    public GraffitiInfo getData(String imageBasePath) {
        // Without media, the previous result (or null) is returned; otherwise a fresh GraffitiInfo
        // is built on every call and replaces the cached one.
        if (media != null) {
            String imgPath = PathUtils.getFilePath(imageBasePath, media.path);
            mGraffitiInfo = new GraffitiInfo();
            mGraffitiInfo.setPath(imgPath);
            mGraffitiInfo.createObject();
            CaptionLiteObject liteObject = mGraffitiInfo.getLiteObject();
            liteObject.setShowRectF(media.showRectF.getShowRectF());
        }
        return mGraffitiInfo;
    }

    @Override
    public boolean setData(GraffitiInfo data) {
        if (data != null) {
            try {
                // This is built before media is replaced, so if the path is rejected the exception
                // leaves the earlier media untouched and the method returns false.
                PEImageObject peImageObject = new PEImageObject(data.getPath());
                media = new TemplateMedia();
                media.setData(peImageObject);
                CaptionLiteObject liteObject = data.getLiteObject();
                if (liteObject != null) {
                    RectF showRectF = liteObject.getShowRectF();
                    media.showRectF.setShowRectF(showRectF);
                }
                return true;
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        media = new TemplateMedia();
        // A missing or unreadable "media" entry leaves media null, yet the call still reports
        // success because the outer object was present.
        if (!media.readJson(jsonObject.optJSONObject(KEY_MEDIA))) {
            media = null;
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (media != null) {
                jsonObject.put(KEY_MEDIA, media.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean moveFile(String oldpath, String newpath, String path) {
        if (media != null)
            return media.moveFile(oldpath, newpath, path);
        return false;
    }

    public void setContent(Context context) {
        if (media != null) {
            media.setContext(context);
        }
    }
}
