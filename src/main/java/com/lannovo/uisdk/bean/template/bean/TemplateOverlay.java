/*
 * Describes an image overlay in a template: the image path, its display rectangle, a rotation
 * angle and network ids. It converts to and from a CollageInfo built around a PEImageObject and to
 * and from JSON, and it can copy its image into a target directory. setData records an absolute
 * path. moveFile copies that file and replaces the path with a folder-relative one, which toJson
 * then saves and getData later resolves against a base folder.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.OverlayHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateOverlay implements BaseInfo<CollageInfo> {

    private final static String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    public String imageFolderPath;
    public final SizeInfo showRectF = new SizeInfo();
    public int angle;

    public String networkCategoryId;
    public String networkResourceId;
    /**
     * Cache filled by the first successful getData; once it is set, later baseFolder arguments are
     * not used.
     */
    private CollageInfo mOverlay;

    @Override
    public CollageInfo getData(String baseFolder) {
        // A null resolved path or an InvalidArgumentException leaves the cache empty, so a later
        // call tries again.
        if (mOverlay == null && !TextUtils.isEmpty(imageFolderPath)) {
            String filePath = PathUtils.getFilePath(baseFolder, imageFolderPath);
            if (filePath == null) {
                return mOverlay;
            }
            PEImageObject imgOb = null;
            try {
                imgOb = new PEImageObject(filePath);
                imgOb.setShowRectF(showRectF.getShowRectF());
                // The stored angle is negated here, undoing the negation done in setData.
                imgOb.setShowAngle(-angle);
                OverlayHelper.setOverlay(imgOb);
                mOverlay = new CollageInfo(imgOb);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mOverlay;
    }

    @Override
    public boolean setData(CollageInfo data) {
        if (data != null) {
            PEImageObject ob = data.getImageObject();
            File file = new File(ob.getMediaPath());
            imageFolderPath = file.getAbsolutePath();

            RectF showRectF = ob.getShowRectF();
            this.showRectF.setShowRectF(showRectF);

            angle = ob.getAngle();
            // Normalises to the range -180 to 180 and then flips the sign: 270 and -450 both first
            // become 270, then -90, then 90.
            angle = (angle % 360 + 360) % 360;
            if (angle > 180) {
                angle = angle - 360;
            }
            angle = -angle;
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        // Missing keys read as empty strings and as angle 0.
        imageFolderPath = obj.optString(KEY_FOLDER_PATH);

        JSONObject showRectF = obj.optJSONObject(KEY_SHOE_RECT_F);
        this.showRectF.readJson(showRectF);

        angle = obj.optInt(KEY_ANGLE);
        this.networkCategoryId = obj.optString(KEY_CATEGORY_ID);
        this.networkResourceId = obj.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // An overlay without a path is written as an empty object.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return obj;
        }
        try {
            obj.put(KEY_FOLDER_PATH, this.imageFolderPath);

            JSONObject rect = showRectF.toJson();
            obj.put(KEY_SHOE_RECT_F, rect);

            obj.put(KEY_ANGLE, angle);

            obj.put(KEY_CATEGORY_ID, this.networkCategoryId);
            obj.put(KEY_RESOURCE_ID, this.networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static final String TAG = "TemplateOverlay";

    /**
     * Makes repeated moveFile calls return true without copying again.
     */
    private boolean mSuccess;

    @Override
    public boolean moveFile(String srcFile, String directory, String folder) {
        Log.e(TAG, "moveFile: " + srcFile + " " + directory + " " + folder + " imageFolderPath: " + imageFolderPath);
        if (TextUtils.isEmpty(imageFolderPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        // The flag is set only after the copy has succeeded.
        File file = new File(imageFolderPath);
        String name = file.getName();
        File dstFile = new File(directory, name);
        if (!FileUtils.syncCopyFile(file, dstFile, null)) {
            return false;
        }
        mSuccess = true;
        // The file keeps its name, and the path becomes folder/name rather than the destination
        // directory's absolute path.
        imageFolderPath = folder + "/" + name;
        return true;
    }
}
