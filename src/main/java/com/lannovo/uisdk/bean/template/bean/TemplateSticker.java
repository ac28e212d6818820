/*
 * Converts a sticker between the editor's StickerInfo and its template form: a folder holding the
 * image and config.json, with mirror flags, timeline, scale, a normalized size and centre, and an
 * angle. setData captures the editor state and also records the caption that moveFile needs.
 * toJson and readJson store and restore the fields. getData builds a StickerInfo once from the
 * stored fields, registers its StyleInfo with StickerUtils and caches the result. Sizes and
 * centres are stored as fractions of the parent divided by scale, and the angle is stored negated,
 * so getData can rebuild the rect and rotation.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.Utils;
import com.lannovo.uisdk.util.helper.CommonStyleUtils;
import com.lannovo.uisdk.util.helper.StickerUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.FlipType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSticker implements BaseInfo<StickerInfo> {

    private static final String KEY_FOLDER_PATH = "imageFolderPath";//文件夹路径，一个.JPG 一个config.json
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_OPACITY = "opacity";

    private static final String KEY_SCALE = "scale";
    private static final String KEY_SHOW_SIZE = "sizeF";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_ANIM_CUSTOM = "customAnimations";
    private static final String KEY_ANIM_KEYFRAME = "animates";

    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String TAG = "TemplateSticker";

    public String imageFolderPath;
    public boolean isHorizontalMirror;
    public boolean isVerticalMirror;
    public float timelineFrom;
    public float timelineTo;
    public float opacity;
    public float scale;

    /**
     * sizeInfo and centerF are normally fractions of the parent; sizeInfo is already divided by
     * scale.
     */
    public SizeInfo sizeInfo;
    public SizeInfo centerF;
    public int angle;
    public String networkCategoryId;
    public String networkResourceId;

    private StickerInfo mStickerInfo;
    /**
     * caption is only assigned in setData, so moveFile relies on setData having run on this
     * instance.
     */
    private String caption;
    private boolean mSuccess;

    @Override
    public StickerInfo getData(String configPath) {
        // Built once and cached; an empty folder path, or a path that cannot be resolved, returns
        // null without caching.
        if (mStickerInfo == null && !TextUtils.isEmpty(imageFolderPath)) {
            String filePath = PathUtils.getFilePath(configPath, imageFolderPath);
            if (filePath == null)
                return mStickerInfo;
            // Every identifying field is the resolved path, so pid and index, both taken from the
            // path's hashCode, are the same for the same folder.
            StyleInfo styleInfo = new StyleInfo(false);
            styleInfo.isdownloaded = true;
            styleInfo.mlocalpath = filePath;
            styleInfo.code = filePath;
            styleInfo.caption = filePath;
            styleInfo.pid = filePath.hashCode();
            styleInfo.st = CommonStyleUtils.STYPE.special;
            styleInfo.index = styleInfo.caption.hashCode();
            styleInfo.category = networkCategoryId;
            styleInfo.resourceId = networkResourceId;

            File configJson = new File(styleInfo.mlocalpath, "config.json");
            CommonStyleUtils.getConfig(configJson, styleInfo);

            // Registering the style lets StickerUtils find it later by pid, which is what setData
            // looks up through getStyleId.
            StickerUtils.getInstance().putStyleInfo(styleInfo);

            mStickerInfo = new StickerInfo();
            mStickerInfo.setId(Utils.getId());
            // Rebuilds the rect from the centre and half-size times scale: centre (0.5, 0.5), size
            // 0.4 x 0.2 and scale 1.5 give half sizes 0.3 and 0.15, so the rect is (0.2, 0.35,
            // 0.8, 0.65).
            if (centerF != null && sizeInfo != null) {
                PointF pointF = centerF.getPintF();
                // 资源离中心比例
                float wh = sizeInfo.width / 2 * scale;
                float hh = sizeInfo.height / 2 * scale;
                mStickerInfo.setRectOriginal(new RectF(
                        pointF.x - wh, pointF.y - hh,
                        pointF.x + wh, pointF.y + hh));
            } else {
                // Without size or centre data the sticker falls back to a centred box covering the
                // middle 40% each way.
                mStickerInfo.setRectOriginal(new RectF(0.3f, 0.3f,
                        0.7f, 0.7f));
            }
            mStickerInfo.setStyleId(styleInfo.pid);
            mStickerInfo.setDisf(scale);

            mStickerInfo.setCategory(networkCategoryId, styleInfo.mlocalpath + "/" + styleInfo.code + ".png");
            mStickerInfo.setResourceId(networkResourceId);
            // The angle is stored negated, so negating it again here brings back the editor's
            // rotation.
            mStickerInfo.setRotateAngle(-angle);
            // Both flags give the combined flip; with neither flag set, no flip type is assigned.
            if (isVerticalMirror && isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (isVerticalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        }
        return mStickerInfo;
    }

    @Override
    public boolean setData(StickerInfo sticker) {
        if (sticker != null) {
            // Fails if the style has not been registered with StickerUtils.
            StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(sticker.getStyleId(), sticker.getResourceId());
            if (styleInfo == null)
                return false;
            Log.e(TAG, "setData: " + sticker.getCategory() + ">" + sticker.getResourceId());

            imageFolderPath = styleInfo.mlocalpath;
            caption = styleInfo.code;

            FlipType flipType = sticker.getFlipType();
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                isVerticalMirror = true;
                isHorizontalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                isVerticalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                isHorizontalMirror = true;
            }

            // Start and end are converted from milliseconds to seconds.
            timelineFrom = Utils.ms2s(sticker.getStart());
            timelineTo = Utils.ms2s(sticker.getEnd());
            // Opacity is always written as 1, whatever the sticker holds.
            opacity = 1;
            scale = sticker.getDisf();
            RectF rectF = sticker.getRectOriginal();
            if (rectF != null) {
                sizeInfo = new SizeInfo();
                centerF = new SizeInfo();
                // 可能出现NAN的异常
                if (!(sticker.getParentWidth() <= 0) &&
                        !(sticker.getParentHeight() <= 0) && !(rectF.width() < 10) && !(rectF.height() < 10)) {
                    // Used only when both parent sizes are positive and the rect is at least 10 on
                    // each side. The size becomes a parent fraction divided by scale: a width of
                    // 200 in a parent of 1000 with scale 2 gives 0.1, which getData turns back
                    // into 0.1 / 2 * 2 * 2 = 0.2 of the parent.
                    sizeInfo.setSize(rectF.width() / sticker.getParentWidth() / scale,
                            rectF.height() / sticker.getParentHeight() / scale);
                    centerF.setPintF(new PointF(
                            rectF.centerX() / sticker.getParentWidth(),
                            rectF.centerY() / sticker.getParentHeight()
                    ));
                } else {
                    // Otherwise the rect values are kept as they are (size still divided by
                    // scale), not as parent fractions.
                    sizeInfo.setSize(rectF.width() / scale,
                            rectF.height() / scale);
                    centerF.setPintF(new PointF(
                            rectF.centerX(),
                            rectF.centerY()
                    ));
                }
            }
            // The cast drops any fraction. The angle is then brought into (-180, 180] and negated:
            // 270 becomes 270 % 360 = 270, then -90 since it is over 180, and is stored as 90.
            angle = (int) sticker.getRotateAngle();
            //矫正角度
            angle = (angle % 360 + 360) % 360;
            if (angle > 180)
                angle -= 360;
            angle = -angle;

            networkCategoryId = sticker.getCategory();
            networkResourceId = sticker.getResourceId();
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject source) {
        if (source == null)
            return false;
        // Missing keys give "" for strings, false for flags and NaN for floats.
        imageFolderPath = source.optString(KEY_FOLDER_PATH);
        isHorizontalMirror = source.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = source.optBoolean(KEY_MIRROR_VERTICAL);
        timelineFrom = (float) source.optDouble(KEY_TIME_LINE_FROM);
        // Only negative values are raised to 0; a NaN start stays NaN because the comparison is
        // false.
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) source.optDouble(KEY_TIME_LINE_TO);
        opacity = (float) source.optDouble(KEY_OPACITY);
        scale = (float) source.optDouble(KEY_SCALE);
        sizeInfo = new SizeInfo();
        sizeInfo.readJson(source.optJSONObject(KEY_SHOW_SIZE));
        centerF = new SizeInfo();
        centerF.readJson(source.optJSONObject(KEY_CENTER));
        angle = source.optInt((KEY_ANGLE));
        networkCategoryId = source.optString(KEY_CATEGORY_ID);
        networkResourceId = source.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (TextUtils.isEmpty(imageFolderPath))
            return object;
        try {
            object.put(KEY_FOLDER_PATH, imageFolderPath);
            object.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            object.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            // NaN floats are left out, so a later readJson reads them back as NaN.
            if (!Float.isNaN(timelineFrom)) {
                object.put(KEY_TIME_LINE_FROM, timelineFrom);
            }
            if (!Float.isNaN(timelineTo)) {
                object.put(KEY_TIME_LINE_TO, timelineTo);
            }
            if (!Float.isNaN(opacity)) {
                object.put(KEY_OPACITY, opacity);
            }
            if (!Float.isNaN(scale)) {
                object.put(KEY_SCALE, scale);
            }
            if (sizeInfo != null) {
                // The hide calls change the stored SizeInfo objects themselves before they are
                // serialized.
                sizeInfo.setHideXY();
                object.put(KEY_SHOW_SIZE, sizeInfo.toJson());
            }
            if (centerF != null) {
                centerF.setHideWH();
                object.put(KEY_CENTER, centerF.toJson());
            }
            object.put(KEY_ANGLE, angle);
            // With org.json, putting a null value removes the key, so null ids are simply not
            // written.
            object.put(KEY_CATEGORY_ID, networkCategoryId);
            object.put(KEY_RESOURCE_ID, networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 拷贝
     */
    @Override
    public boolean moveFile(String old, String fromPath, String filePath) {
        Log.e(TAG, "moveFile: " + old + " " + fromPath + " " + filePath + " imageFolderPath: "+imageFolderPath);
        // An empty folder fails without setting mSuccess, so a later call can try again.
        if (TextUtils.isEmpty(imageFolderPath))
            return false;

        // After a full success, later calls return true without copying again.
        if (mSuccess)
            return true;
        mSuccess = true;

        // The target folder is named by the MD5 of caption, so the same caption always maps to the
        // same folder.
        final String md5 = MD5.getMD5(caption);

        File dir = new File(fromPath, md5);
        PathUtils.checkPath(dir);

        String dirPath = PathUtils.getFilePath(dir);

        // The image file is looked for under caption plus an extension, not under the folder path
        // alone.
        File imageFile = new File(imageFolderPath, caption + ".jpg");

        // The image is looked up as .jpg first, then .png. If neither exists it fails.
        if (!FileUtils.isExist(imageFile)) {
            imageFile = new File(imageFolderPath, caption + ".png");
            if (!FileUtils.isExist(imageFile)) {
                return mSuccess = false;
            }
        }

        // onError clears mSuccess, and the check after the call reads that flag to stop before
        // config.json.
        FileUtils.syncCopyFile(imageFile, new File(dirPath, imageFile.getName()),
                new FileUtils.IExport2() {

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int currentTime, int totalTime) {
                        return false;
                    }
                });
        if (!mSuccess)
            return false;

        // config.json is copied only once the image copy has succeeded, and it goes into the same
        // folder.
        imageFile = new File(imageFolderPath, "config.json");
        FileUtils.syncCopyFile(imageFile, new File(dirPath, imageFile.getName()),
                new FileUtils.IExport2() {

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int currentTime, int totalTime) {
                        return false;
                    }
                });

        if (!mSuccess)
            return false;

        // Files are written under fromPath, but the stored folder afterwards points under filePath
        // with the same MD5 name.
        imageFolderPath = filePath + "/" + md5;
        return true;
    }

}
