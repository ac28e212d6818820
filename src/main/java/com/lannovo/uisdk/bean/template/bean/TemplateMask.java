/*
 * Converts a mask between its template JSON form, its fields here and the runtime MaskObject.
 * readJson fills the fields from JSON and toJson writes them back. getData builds a MaskObject
 * from the fields once and caches it, and setData copies a MaskObject back into the fields,
 * looking its folder up through AppConfiguration. moveFile copies the mask folder to a save
 * location and repoints folderPath. The nested Animate does the same conversions for each
 * keyframe. Centers are stored in a [0,1] system and become [-1,1] only when handed to a
 * MaskObject.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.uisdk.bean.record.RecordBean;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.util.AppConfiguration;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遮罩信息
 */

public class TemplateMask implements BaseInfo<MaskObject> {
    //文件夹路径
    private static final String KEY_FOLDER_PATH = "folderPath";
    //尺寸
    private static final String KEY_SIZE = "sizeF";
    //最长范围
    private static final String KEY_DISTANCE = "distance";
    //边缘虚化值
    private static final String KEY_FEATHER = "featherStep";
    //角度
    private static final String KEY_DEGREES = "degrees";
    //圆角半径
    private static final String KEY_CORNER_RADIUS = "cornerRadius";
    //是否反转
    private static final String KEY_INVERT = "invert";
    //中心点
    private static final String KEY_CENTER = "centerF";
    //动画
    private static final String KEY_ANIM = "animates";
    //自定义边框宽度
    private static final String KEY_EDGE_SIZE = "edgeSize";
    //自定边框颜色
    private static final String KEY_EDGE_COLOR = "edgeColor";
    //左上角
    private static final String KEY_TOP_LEFT = "topLeft";
    //右上角
    private static final String KEY_TOP_RIGHT = "topRight";
    //左下角
    private static final String KEY_BOTTOM_LEFT = "bottomLeft";
    //右下角
    private static final String KEY_BOTTOM_RIGHT = "bottomRight";

    private static final String TAG = "TemplateMask";
    public String name;
    public String folderPath;
    public SizeInfo size;
    /**
     * Used for both width and height when the mask folder is named "mirror". setData and
     * Animate.setKeyFrame set it to the larger of width and height.
     */
    public float distance;
    public float feather;
    public float degrees;

    //圆角半径
    public float cornerRadius;
    public boolean invert;
    /**
     * Held in the [0,1] coordinate system; getData converts it with center2android.
     */
    public SizeInfo centerF;
    public ArrayList<Animate> animateList;
    private float edgeSize;
    private TemplateColor edgeColor;
    //左上角
    public SizeInfo topLeft;
    //右上角
    public SizeInfo topRight;
    //左下角
    public SizeInfo bottomLeft;
    //右下角
    public SizeInfo bottomRight;
    /**
     * Stays true after a completed copy so that moveFile copies only once; onError clears it
     * during a copy.
     */
    private boolean mSuccess;
    /**
     * Cache filled by the first successful getData; later calls return it unchanged, even if the
     * fields have changed since.
     */
    private MaskObject mMaskObject;

    @Override
    public MaskObject getData(String basePath) {
        // With no folder nothing can be registered, so the cached object is returned, which is
        // null if none was built yet.
        if (TextUtils.isEmpty(folderPath))
            return mMaskObject;

        if (mMaskObject == null) {
            final String path = PathUtils.getFilePath(basePath, folderPath);
            // An id of 0 means registration failed. mMaskObject is still null here, so null is
            // returned and the next call tries again.
            int id = TemplateUtils.registeredMask(path);
            if (id == 0) {
                return mMaskObject;
            }

            mMaskObject = new MaskObject();
            mMaskObject.setMediaPath(path);
            mMaskObject.setMaskId(id);
            mMaskObject.setAngle(degrees);
            mMaskObject.setInvert(invert);
            mMaskObject.setFeather(feather);

            mMaskObject.setCornerRadius(cornerRadius);
            // The mask name is the last path segment, for example "masks/mirror" gives "mirror".
            final String[] split = folderPath.split("/");
            mMaskObject.setName(split[split.length - 1]);
            // Starts true only when a size was read. It stays true just for a "mirror" mask and is
            // passed to every keyframe, so they also use distance on both axes. Without a size,
            // setSize is never called and keyframes use their own size.
            boolean mirror = null != size;
            if (mirror) {
                //镜像遮罩使用等比例尺寸
                if (!TextUtils.isEmpty(mMaskObject.getName()) && "mirror".equals(mMaskObject.getName().toLowerCase())) {
                    mMaskObject.setSize(distance, distance);
                } else {
                    // Negative sizes are clamped to 0, so (-5, 20) becomes (0, 20).
                    mMaskObject.setSize(Math.max(size.width, 0), Math.max(size.height, 0));
                    mirror = false;
                }
            }
            mMaskObject.setEdgeSize(edgeSize);
            if (null != edgeColor) {
                mMaskObject.setEdgeColor(edgeColor.getData(basePath));
            }
            //有左上角时设置四个角点
            if (null != topLeft) {
                ArrayList<PointF> pointFList = new ArrayList<>();
                pointFList.add(topLeft.getPintF());
                pointFList.add(topRight.getPintF());
                pointFList.add(bottomRight.getPintF());
                pointFList.add(bottomLeft.getPintF());
                mMaskObject.setPointFList(pointFList);
            }

            if (null != centerF) {
                mMaskObject.setCenter(center2android(centerF));
            }
            // Keyframes are kept only while their times strictly increase. With time starting at
            // -1, times 0, 1, 1, 0.5, 2 give frames 0, 1 and 2.
            if (null != animateList && animateList.size() > 0) {
                List<MaskObject.KeyFrame> frameList = new ArrayList<>();
                float time = -1;
                for (Animate animate : animateList) {
                    // A null keyframe means the animate had no center, and it is skipped without
                    // touching time.
                    MaskObject.KeyFrame keyframe = animate.getKeyframe(mirror);
                    if (keyframe != null) {
                        if (keyframe.getAtTime() <= time) {
                            continue;
                        }
                        time = keyframe.getAtTime();
                        frameList.add(keyframe);
                    }
                }
                mMaskObject.setFrameList(frameList);
            }
        }
        return mMaskObject;
    }

    /**
     * Returns false for a null object, the name "none", or a name whose AppConfiguration record is
     * missing or whose path does not exist; fields may be partly changed only after these checks
     * pass. The cached mMaskObject is not cleared here.
     */
    @Override
    public boolean setData(MaskObject t) {
        Log.e(TAG, "setData: " + t);
        if (t != null) {
            name = t.getName();
            if ("none".equals(name)) {
                return false;
            }
            RecordBean bean = AppConfiguration.getMask(name);
            Log.e(TAG, "setData: " + name + " " + bean);
            if (bean == null || !FileUtils.isExist(bean.getPath())) {
                Log.e(TAG, "setData: failed " + name + ", bean: " + bean);
                return false;
            }
            // The folder comes from the record, not from the MaskObject's media path.
            this.folderPath = bean.getPath();
            this.size = new SizeInfo();
            BaseVirtual.SizeF size = t.getSize();
            this.size.setSize(size.getWidth(), size.getHeight());
            // A 300x200 size gives distance 300, so a "mirror" mask later uses a 300x300 square.
            this.distance = Math.max(size.getWidth(), size.getHeight());
            this.feather = t.getFeather();
            this.degrees = t.getAngle();
            this.cornerRadius = t.getCornerRadius();
            this.invert = t.isInvert();
            this.centerF = new SizeInfo();
            // The MaskObject center is in [-1,1]; it is stored in [0,1], so (0,0) becomes
            // (0.5,0.5).
            this.centerF.setPintF(center2Ios(t.getCenter()));

            List<MaskObject.KeyFrame> keyframeList = t.getFrameList();
            // Without keyframes, animateList keeps whatever it held before.
            if (keyframeList != null && keyframeList.size() > 0) {
                animateList = new ArrayList<>();
                for (MaskObject.KeyFrame keyframe : keyframeList) {
                    Animate animate = new Animate();
                    animate.setKeyFrame(keyframe);
                    animateList.add(animate);
                }
            }
            //轮廓宽度
            this.edgeSize = t.getEdgeSize();
            this.edgeColor = new TemplateColor();
            this.edgeColor.setData(t.getEdgeColor());
            //角点
            List<PointF> pointFList = t.getPointFList();
            // Corner points are taken only when there are at least four, by index 0 TL, 1 TR, 2
            // BR, 3 BL, matching the order getData writes.
            if (pointFList.size() > 3) {
                this.topLeft = new SizeInfo();
                this.topLeft.setPintF(pointFList.get(0));
                this.topRight = new SizeInfo();
                this.topRight.setPintF(pointFList.get(1));
                this.bottomRight = new SizeInfo();
                this.bottomRight.setPintF(pointFList.get(2));
                this.bottomLeft = new SizeInfo();
                this.bottomLeft.setPintF(pointFList.get(3));
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 中心点由[-1,1]坐标转换为[0,1]坐标
     *
     * @param center [-1,1]坐标系的中心点
     * @return [0,1]坐标系的中心点，为空时返回(0.5,0.5)
     */
    public static PointF center2Ios(PointF center) {
        // A missing center maps to the middle of the [0,1] system.
        if (null == center) {
            return new PointF(0.5f, 0.5f);
        }
        // For example (-1, 0.5) becomes (0, 0.75); this undoes center2android.
        return new PointF((center.x + 1.f) / 2.f, (center.y + 1.f) / 2.f);
    }

    /**
     * 中心点由[0,1]坐标转换为[-1,1]坐标
     *
     * @param centerF [0,1]坐标系的中心点
     * @return [-1,1]坐标系的中心点，为空时返回(0,0)
     */
    public static PointF center2android(SizeInfo centerF) {
        if (null == centerF) {
            return new PointF(0, 0);
        }
        // For example (0.25, 0.75) becomes (-0.5, 0.5); this undoes center2Ios.
        return new PointF(centerF.x * 2 - 1, centerF.y * 2 - 1);
    }

    /**
     * One keyframe of the mask animation in template form. It is built from JSON or from a
     * MaskObject.KeyFrame and turned back into a KeyFrame by getKeyframe.
     */
    public static class Animate {
        //尺寸
        private static final String KEY_SIZE = "sizeF";
        //最长范围
        private static final String KEY_DISTANCE = "distance";
        //圆角半径
        private static final String KEY_CORNER_RADIUS = "cornerRadius";
        //角度
        private static final String KEY_DEGREES = "degrees";
        //边缘虚化范围
        private static final String KEY_FEATHER_STEP = "featherStep";
        //反转
        private static final String KEY_INVERT = "invert";
        //时间
        private static final String KEY_AT_TIME = "atTime";
        // 中心点
        private static final String KEY_CENTER = "centerF";
        //自定义边框宽度
        private static final String KEY_EDGE_SIZE = "edgeSize";
        //自定义边框颜色
        private static final String KEY_EDGE_COLOR = "edgeColor";

        //左上角
        private static final String KEY_TOP_LEFT = "topLeft";
        //右上角
        private static final String KEY_TOP_RIGHT = "topRight";
        //左下角
        private static final String KEY_BOTTOM_LEFT = "bottomLeft";
        //右下角
        private static final String KEY_BOTTOM_RIGHT = "bottomRight";
        public SizeInfo size;
        public float distance;
        public float degrees;
        /**
         * The keyframe time; getData keeps only frames whose times rise strictly.
         */
        public float atTime;
        public SizeInfo centerF;
        public float cornerRadius;
        public float featherStep;
        public boolean invert;
        private float edgeSize;
        private TemplateColor edgeColor;

        //左上角
        public SizeInfo topLeft;
        //右上角
        public SizeInfo topRight;
        //左下角
        public SizeInfo bottomLeft;
        //右下角
        public SizeInfo bottomRight;

        /**
         * Returns null without a center, which makes getData skip this frame. When mirror is true,
         * distance fills both axes; otherwise the width and height are clamped at 0.
         */
        public MaskObject.KeyFrame getKeyframe(boolean mirror) {
            if (null == centerF) {
                return null;
            }
            MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame(atTime);
            keyFrame.setAngle(degrees)
                    .setCenter(center2android(centerF))
                    .setCornerRadius(cornerRadius)
                    .setSize(mirror ? distance : Math.max(size.width, 0), mirror ? distance : Math.max(size.height, 0))
                    .setFeather(featherStep)
                    .setInvert(invert);

            keyFrame.setEdgeSize(edgeSize);
            if (null != edgeColor) {
                // No base path is passed for the edge color of a keyframe, unlike the top-level
                // color.
                keyFrame.setEdgeColor(edgeColor.getData(null));
            }
            //有左上角时设置四个角点
            if (null != topLeft) {
                ArrayList<PointF> pointFList = new ArrayList<>();
                pointFList.add(topLeft.getPintF());
                pointFList.add(topRight.getPintF());
                pointFList.add(bottomRight.getPintF());
                pointFList.add(bottomLeft.getPintF());
                keyFrame.setPointFList(pointFList);
            }
            return keyFrame;
        }

        /**
         * Reverses getKeyframe: the center goes back to [0,1] and distance is the larger side, so
         * 100x400 gives 400. A null keyframe leaves every field as it was.
         */
        public void setKeyFrame(MaskObject.KeyFrame keyframe) {
            if (keyframe != null) {
                this.degrees = keyframe.getAngle();
                this.atTime = keyframe.getAtTime();
                this.featherStep = keyframe.getFeather();
                this.cornerRadius = keyframe.getCornerRadius();
                this.invert = keyframe.isInvert();
                this.centerF = new SizeInfo();
                this.centerF.setPintF(center2Ios(keyframe.getCenter()));
                this.size = new SizeInfo();
                this.size.setSize(keyframe.getSize().getWidth(), keyframe.getSize().getHeight());
                this.distance = Math.max(size.width, size.height);
                //轮廓宽度
                this.edgeSize = keyframe.getEdgeSize();
                this.edgeColor = new TemplateColor();
                this.edgeColor.setData(keyframe.getEdgeColor());
                //角点
                List<PointF> pointFList = keyframe.getPointFList();
                // Corners are read only when four or more points exist; otherwise the previous
                // corner fields stay.
                if (pointFList.size() > 3) {
                    this.topLeft = new SizeInfo();
                    this.topLeft.setPintF(pointFList.get(0));
                    this.topRight = new SizeInfo();
                    this.topRight.setPintF(pointFList.get(1));
                    this.bottomRight = new SizeInfo();
                    this.bottomRight.setPintF(pointFList.get(2));
                    this.bottomLeft = new SizeInfo();
                    this.bottomLeft.setPintF(pointFList.get(3));
                }
            }
        }

        /**
         * optDouble gives NaN for a missing key, so absent numbers become NaN. Unlike the
         * top-level readJson, size and centerF are never nulled here, so a frame read from JSON
         * always has a center and yields a keyframe.
         */
        public boolean readJson(JSONObject object) {
            if (null == object) {
                return false;
            }
            size = new SizeInfo();
            size.readJson(object.optJSONObject(KEY_SIZE));
            distance = (float) object.optDouble(KEY_DISTANCE);
            cornerRadius = (float) object.optDouble(KEY_CORNER_RADIUS);
            featherStep = (float) object.optDouble(KEY_FEATHER_STEP);
            degrees = (float) object.optDouble(KEY_DEGREES);
            invert = object.optBoolean(KEY_INVERT);
            atTime = (float) object.optDouble(KEY_AT_TIME);
            centerF = new SizeInfo();
            centerF.readJson(object.optJSONObject(KEY_CENTER));
            edgeSize = (float) object.optDouble(KEY_EDGE_SIZE);
            edgeColor = new TemplateColor();
            edgeColor.readJson(object.optJSONObject(KEY_EDGE_COLOR));
            //角点
            topLeft = new SizeInfo();
            // A failed topLeft read nulls it, which turns corners off in getKeyframe and toJson.
            // The other three are kept whatever their reads return.
            if (!topLeft.readJson(object.optJSONObject(KEY_TOP_LEFT))) topLeft = null;
            topRight = new SizeInfo();
            topRight.readJson(object.optJSONObject(KEY_TOP_RIGHT));
            bottomRight = new SizeInfo();
            bottomRight.readJson(object.optJSONObject(KEY_BOTTOM_RIGHT));
            bottomLeft = new SizeInfo();
            bottomLeft.readJson(object.optJSONObject(KEY_BOTTOM_LEFT));
            return true;
        }

        /**
         * Sizes are written without x/y and points without width/height. A JSONException stops
         * filling, and the object is returned with the keys put so far.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                if (size != null) {
                    // This marks the stored SizeInfo itself, so the flag stays on it after this
                    // call.
                    size.setHideXY();
                    object.put(KEY_SIZE, size.toJson());
                }
                // JSONObject refuses NaN, and a distance missing from the source JSON is NaN, so
                // it is left out rather than written.
                if (!Float.isNaN(distance)) {
                    object.put(KEY_DISTANCE, distance);
                }
                object.put(KEY_CORNER_RADIUS, cornerRadius);
                object.put(KEY_DEGREES, degrees);
                object.put(KEY_FEATHER_STEP, featherStep);
                object.put(KEY_INVERT, invert);
                object.put(KEY_AT_TIME, atTime);
                if (centerF != null) {
                    centerF.setHideWH();
                    object.put(KEY_CENTER, centerF.toJson());
                }

                object.put(KEY_EDGE_SIZE, edgeSize);
                if (edgeColor != null) {
                    object.put(KEY_EDGE_COLOR, edgeColor.toJson());
                }

                if (null != topLeft) {
                    topLeft.setHideWH();
                    object.put(KEY_TOP_LEFT, topLeft.toJson());
                }

                if (null != topRight) {
                    topRight.setHideWH();
                    object.put(KEY_TOP_RIGHT, topRight.toJson());
                }
                if (null != bottomRight) {
                    bottomRight.setHideWH();
                    object.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
                }

                if (null != bottomLeft) {
                    bottomLeft.setHideWH();
                    object.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

    }


    /**
     * Missing keys become defaults: folderPath becomes "", numbers NaN and invert false. Always
     * returns true for a non-null object.
     */
    @Override
    public boolean readJson(JSONObject object) {
        if (null == object) {
            return false;
        }
        folderPath = object.optString(KEY_FOLDER_PATH);
        size = new SizeInfo();
        // A size that cannot be read is nulled, which in getData skips setSize and turns mirror
        // off.
        if (!size.readJson(object.optJSONObject(KEY_SIZE)))
            size = null;
        distance = (float) object.optDouble(KEY_DISTANCE);
        cornerRadius = (float) object.optDouble(KEY_CORNER_RADIUS);
        feather = (float) object.optDouble(KEY_FEATHER);
        degrees = (float) object.optDouble(KEY_DEGREES);
        invert = object.optBoolean(KEY_INVERT);
        centerF = new SizeInfo();
        JSONObject jsonObject = object.optJSONObject(KEY_CENTER);
        // A missing center is nulled, so getData sets no center.
        if (!centerF.readJson(jsonObject))
            centerF = null;
        JSONArray jsonArray = object.optJSONArray(KEY_ANIM);
        if (jsonArray != null) {
            animateList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Animate animate = new Animate();
                // A null array entry still adds an Animate. Its center stays null, so getKeyframe
                // returns null and getData drops it.
                animate.readJson(jsonArray.optJSONObject(i));
                animateList.add(animate);
            }
        }
        edgeSize = (float) object.optDouble(KEY_EDGE_SIZE);
        edgeColor = new TemplateColor();
        edgeColor.readJson(object.optJSONObject(KEY_EDGE_COLOR));
        //角点
        topLeft = new SizeInfo();
        // As in Animate.readJson, only topLeft is nulled on a failed read; it alone switches the
        // four corners on.
        if (!topLeft.readJson(object.optJSONObject(KEY_TOP_LEFT))) topLeft = null;
        topRight = new SizeInfo();
        topRight.readJson(object.optJSONObject(KEY_TOP_RIGHT));
        bottomRight = new SizeInfo();
        bottomRight.readJson(object.optJSONObject(KEY_BOTTOM_RIGHT));
        bottomLeft = new SizeInfo();
        bottomLeft.readJson(object.optJSONObject(KEY_BOTTOM_LEFT));
        return true;
    }

    /**
     * Returns null for a mask named "none" and an empty object when there is no folder. The name
     * itself is never written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if ("none".equals(name)) {
            return null;
        }
        if (TextUtils.isEmpty(folderPath)) {
            return object;
        }
        try {
            object.put(KEY_FOLDER_PATH, folderPath);
            if (size != null) {
                size.setHideXY();
                object.put(KEY_SIZE, size.toJson());
            }
            if (!Float.isNaN(distance)) {
                object.put(KEY_DISTANCE, distance);
            }
            object.put(KEY_FEATHER, feather);
            object.put(KEY_CORNER_RADIUS, cornerRadius);
            object.put(KEY_DEGREES, degrees);
            object.put(KEY_INVERT, invert);
            if (centerF != null) {
                centerF.setHideWH();
                object.put(KEY_CENTER, centerF.toJson());
            }
            // An empty or null list writes no animation array, so readJson then leaves animateList
            // unchanged.
            if (animateList != null && animateList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (Animate animate : animateList) {
                    jsonArray.put(animate.toJson());
                }
                object.put(KEY_ANIM, jsonArray);
            }
            object.put(KEY_EDGE_SIZE, edgeSize);
            if (edgeColor != null) {
                object.put(KEY_EDGE_COLOR, edgeColor.toJson());
            }
            if (null != topLeft) {
                topLeft.setHideWH();
                object.put(KEY_TOP_LEFT, topLeft.toJson());
            }

            if (null != topRight) {
                topRight.setHideWH();
                object.put(KEY_TOP_RIGHT, topRight.toJson());
            }

            if (null != bottomRight) {
                bottomRight.setHideWH();
                object.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
            }

            if (null != bottomLeft) {
                bottomLeft.setHideWH();
                object.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns false when either path is empty, and true at once if an earlier copy succeeded.
     */
    @Override
    public boolean moveFile(String oldRootPath, String saveRootPath, String newRootPath) {

        if (TextUtils.isEmpty(saveRootPath) || TextUtils.isEmpty(folderPath))
            return false;

        if (mSuccess)
            return true;

        // Set before copying so that onError can clear it. The check after the copy then tells
        // whether the copy failed, and a failed copy can be retried on a later call.
        mSuccess = true;
        // Without a name, the folder's last component is used, for example "/data/masks/heart"
        // gives "heart".
        if (name == null) name = new File(folderPath).getName();
        FileUtils.syncCopyFolder(new File(folderPath), new File(saveRootPath, name), new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int current, int total) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        });
        if (mSuccess) {
            // After a good copy, folderPath points at newRootPath/name, not at the saveRootPath
            // location written to.
            this.folderPath = newRootPath + "/" + name;
            return true;
        }
        return false;
    }

}
