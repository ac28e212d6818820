/*
 * Converts between a FrameInfo and a template record holding the frame image path, its display
 * rectangle and a network resource id. readJson and toJson store these three under fixed keys.
 * getData resolves the path against a base folder and builds a FrameInfo once, and setData takes
 * the absolute path and rectangle from an existing FrameInfo. moveFile copies the image into a new
 * folder once and rewrites imageFolderPath to a location under the given path.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * imageFolderPath 图片的路径 使用的是相对zip路径
 * showRectF 图片信息
 */
public class TemplateFrame implements BaseInfo<FrameInfo> {
    private static final String TAG = "TemplateFrame";
    private static final String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    public String imageFolderPath;
    public String networkResourceId;
    /**
     * The field is final, so readJson and setData update this rectangle in place rather than
     * replacing it.
     */
    public final SizeInfo showRectF = new SizeInfo();

    private FrameInfo mFrameInfo;
    private boolean mSuccess;

    @Override
    public FrameInfo getData(String imageBasePath) {
        // A result is built only once; if the path cannot be resolved or the image is rejected,
        // mFrameInfo stays null and a later call tries again.
        if (mFrameInfo == null && !TextUtils.isEmpty(imageFolderPath)) {
            String path = PathUtils.getFilePath(imageBasePath, imageFolderPath);
            if (path == null)
                return mFrameInfo;
            try {
                // Opens the resolved path.
                PEImageObject peImageObject = new PEImageObject(path);
                peImageObject.setShowRectF(showRectF.getShowRectF());
                mFrameInfo = new FrameInfo(peImageObject, networkResourceId);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mFrameInfo;
    }

    @Override
    public boolean setData(FrameInfo data) {
        if (data != null) {
            PEImageObject peImageObject = data.getPEImageObject();
            imageFolderPath = new File(peImageObject.getMediaPath()).getAbsolutePath();
            RectF rectF = peImageObject.getShowRectF();
            showRectF.setShowRectF(rectF);

            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;

        // optString gives an empty string for a missing key, which getData and toJson treat as
        // having no frame.
        imageFolderPath = jsonObject.optString(KEY_FOLDER_PATH);
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Without an image path nothing is written, so reading the result back gives an empty path
        // and no frame.
        if (TextUtils.isEmpty(imageFolderPath))
            return jsonObject;

        try {
            jsonObject.put(KEY_FOLDER_PATH, imageFolderPath);
            jsonObject.put(KEY_SHOE_RECT_F, showRectF.toJson());
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean moveFile(String oldpath, String newpath, String path) {
        Log.e(TAG, "moveFile: " + oldpath + " " + newpath + " " + path + " imageFolderPath: " + imageFolderPath);
        if (TextUtils.isEmpty(imageFolderPath))
            return false;
        if (mSuccess)
            return true;

        File old = new File(imageFolderPath);
        String name = old.getName();
        File file = new File(newpath, name);
        // mSuccess is set only after the copy succeeds, so a failed copy leaves imageFolderPath
        // unchanged and a later call retries. For example, "/a/frame.png" with newpath "/x" and
        // path "t" is copied to "/x/frame.png" and stored as "t/frame.png".
        if (!FileUtils.syncCopyFile(old, file, null))
            return false;
        mSuccess = true;
        imageFolderPath = path + "/" + name;
        return true;
    }
}
