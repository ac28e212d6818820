/*
 * Describes the personalised background of a picture-in-picture entry, which is either an image
 * with a blur intensity and display rectangle or a solid TemplateColor. setData captures it from
 * an edited PEImageObject or a colour int, and readJson and toJson persist it. The two-argument
 * getData applies it onto a CollageInfo through PipHelper and caches the collage's resulting
 * background. The colour form needs no file, so moveFile copies only an image background.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.PEHelper;
import com.lannovo.uisdk.util.helper.PipHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画中画个性化背景
 */
public class TemplatePipBg implements BaseInfo<PEImageObject> {

    public static final String KEY_COLOR = "color";
    private final static String KEY_FOLDER_PATH = "imagePath";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_BLUR_INTENSITY = "blurIntensity";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    public String imageFolderPath;
    public final SizeInfo showRectF = new SizeInfo();
    public float blurIntensity;

    public TemplateColor color;
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * Background taken from the collage after the first successful apply; while it is set, getData
     * neither applies nor changes anything.
     */
    private PEImageObject mBg;

    public PEImageObject getData(String baseFolder, CollageInfo collageInfo) {
        if (mBg == null) {
            // An image path wins over a colour; with neither, nothing is applied and null is
            // returned.
            if (!TextUtils.isEmpty(imageFolderPath)) {
                String filePath = PathUtils.getFilePath(baseFolder, imageFolderPath);
                // The resolved path is only tested for null. The path given to PipHelper is built
                // from baseFolder and imageFolderPath directly, and a null result leaves the cache
                // empty for a later retry.
                if (filePath == null) {
                    return mBg;
                }
                // The segment type is read from the collage's image and applied before the
                // background style.
                ImageOb img = PEHelper.initImageOb(collageInfo.getImageObject());
                int segmentType = img.getSegmentType();

                PipHelper.onPipSegment(collageInfo, segmentType);
                File file = new File(baseFolder, imageFolderPath);
                PipHelper.onPipBGStyle(collageInfo, blurIntensity, file.getAbsolutePath());
                mBg = collageInfo.getBG();
            } else if (color != null) {
                PipHelper.onPipBgColor(collageInfo, color.getData(null));
                mBg = collageInfo.getBG();
            }
        }

        return mBg;
    }

    @Override
    public PEImageObject getData(String baseFolder) {
        // The one-argument form always returns null; use the form that takes a CollageInfo.
        return null;
    }

    @Override
    public boolean setData(PEImageObject data) {
        if (data == null) {
            return false;
        }
        // The image's tag must be a PipBgParam, and an empty path in it selects the colour branch.
        PipBgParam tag = (PipBgParam) data.getTag();
        if (!TextUtils.isEmpty(tag.getPath())) {
            File file = new File(tag.getPath());
            this.imageFolderPath = file.getAbsolutePath();
            List<VisualFilterConfig> list = data.getFilterList();
            if (list != null) {
                // Only the first matching filter is used; if none matches, blurIntensity keeps its
                // previous value.
                for (VisualFilterConfig bean : list) {
                    int id = bean.getId();
                    // blur filter
                    if (id == 65548) {
                        blurIntensity = bean.getDefaultValue();
                        break;
                    }
                }
            }
        } else {
            color = new TemplateColor();
            color.setData(tag.getColor());
        }

        // The display rectangle is copied for both image and colour backgrounds.
        RectF showRectF = data.getShowRectF();
        this.showRectF.setShowRectF(showRectF);
        return true;
    }

    public boolean setData(int color) {
        // Integer.MIN_VALUE stands for no colour and leaves the current colour untouched.
        if (color == Integer.MIN_VALUE) {
            return false;
        }
        this.color = new TemplateColor();
        this.color.setData(color);
        return true;
    }


    @Override
    public boolean readJson(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        this.imageFolderPath = obj.optString(KEY_FOLDER_PATH);
        // When both keys exist, imageFolderPath overrides imagePath.
        if (obj.has("imageFolderPath")) {
            imageFolderPath = obj.optString("imageFolderPath");
        }

        JSONObject showRectF = obj.optJSONObject(KEY_SHOE_RECT_F);
        this.showRectF.readJson(showRectF);
        // A colour key selects the colour form; otherwise blurIntensity is read, keeping its
        // current value when the key is absent.
        if (obj.has(KEY_COLOR)) {
            JSONObject colorJson = obj.optJSONObject(KEY_COLOR);
            color = new TemplateColor();
            color.readJson(colorJson);
        } else {
            blurIntensity = (float) obj.optDouble(KEY_BLUR_INTENSITY, blurIntensity);
        }

        this.networkCategoryId = obj.optString(KEY_CATEGORY_ID);
        this.networkResourceId = obj.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {

            // Only the colour is written for a colour background; image backgrounds get path, blur
            // and network ids.
            if (color != null) {
                obj.put(KEY_COLOR, color.toJson());
            } else {
                obj.put(KEY_FOLDER_PATH, this.imageFolderPath);
                obj.put(KEY_BLUR_INTENSITY, this.blurIntensity);
                obj.put(KEY_CATEGORY_ID, this.networkCategoryId);
                obj.put(KEY_RESOURCE_ID, this.networkResourceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static final String TAG = "TemplatePipBg";

    private boolean mSuccess;

    @Override
    public boolean moveFile(String srcFile, String directory, String folder) {
        Log.e(TAG, "moveFile: " + srcFile + " " + directory + " " + folder + " imageFolderPath: " + imageFolderPath);
        // A colour background has no file to copy, so it reports success.
        if (color != null) {
            return true;
        }
        if (TextUtils.isEmpty(imageFolderPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        File file = new File(imageFolderPath);
        String name = file.getName();
        File dstFile = new File(directory, name);
        if (!FileUtils.syncCopyFile(file, dstFile, null)) {
            return false;
        }
        mSuccess = true;
        // As in TemplateOverlay, the path becomes folder/name for a later lookup against a base
        // folder.
        imageFolderPath = folder + "/" + name;
        return true;
    }
}
