/*
 * Maps one subtitle between a runtime WordInfoExt, a JSON template record and an exported template
 * folder. readJson or setData fill the public fields and rebuild itemList with one WordItem per
 * caption label. toJson writes the same fields back out. getData turns them into a WordInfoExt,
 * resolving relative paths against the template path. moveFile copies each item's files and the
 * bubble folder into outDir and points the paths at the assets prefix. getData and moveFile keep
 * per-instance state: after the first getData, or after a successful moveFile, later calls return
 * at once without reading the fields again.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.Utils;
import com.lannovo.uisdk.util.helper.SubUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWordExt implements BaseInfo<WordInfoExt> {
    private static final String TAG = TemplateWordExt.class.getSimpleName();
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_WORD_ITEM = "wordItem";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_BUBBLE = "folderPath";
    private static final String KEY_BUBBLE_CATEGORY = "networkCategoryId";
    private static final String KEY_BUBBLE_RESOURCE = "networkResourceId";
    private static final String KEY_ANIM_CUSTOM = "animates";
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private static final String KEY_SPEECH_PATH = "speechPath";
    /**
     * Built by the first getData call and returned unchanged after that. Neither setData nor
     * readJson clears it, so field changes made after that call do not reach the returned object.
     */
    private WordInfoExt mWordInfoExt;

    /**
     * 角度
     */
    public int angle;
    /**
     * 缩放比例
     */
    public float scale;
    /**
     * 气泡文件夹地址
     */
    public String bubblePath;
    /**
     * 在线气泡类型
     */
    public String bubbleCategoryId;
    /**
     * 在线气泡id
     */
    public String bubbleResourceId;

    /**
     * 字幕的易读显示
     */
    public final SizeInfo showInfo = new SizeInfo();
    public final ArrayList<WordItem> itemList = new ArrayList<>();
    public String identifier;

    public String identifierScene;
    public int groupId;

    public float timelineFrom;
    public float timelineTo;
    public int id;
    public String speechPath;

    /**
     * The timeline fields hold values that setData produced with Utils.ms2s, and they go back
     * through Utils.s2ms here. Each item's CaptionItem is added as a label in itemList order.
     */
    @Override
    public WordInfoExt getData(String templatePath) {
        if (mWordInfoExt == null) {
            mWordInfoExt = new WordInfoExt();
            mWordInfoExt.setTimeline(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
            for (WordItem i : itemList) {
                final CaptionItem item = i.getData(templatePath);
                mWordInfoExt.getCaption().addLabel(item);
                // A flower is applied only when the item names a flower folder and its category is
                // not the string "-1". The flower id is the hash of the resolved path, so the same
                // folder always gives the same id. The text color is read before setFlower so that
                // it can be put back afterwards.
                if (!TextUtils.isEmpty(i.flowerPath) && !"-1".equals(i.flowerCategoryId)) {
                    final String path = PathUtils.getFilePath(templatePath, i.flowerPath);
                    final Flower flower = new Flower(i.flowerResourceId, null);
                    flower.setLocalPath(path);
                    flower.setId(String.valueOf(path.hashCode()));
                    final int color = mWordInfoExt.getCaption().getCaptionItem().getTextColor();
                    mWordInfoExt.setFlower(flower);
                    //花字的颜色被刷新掉了，这里重新设置需要与花字一致
                    mWordInfoExt.getCaption().getCaptionItem().setTextColor(color);
                }
            }
            // Both ids are replaced together when either one is null. readJson stores an empty
            // string, not null, for a missing key, so these defaults mostly apply to data from
            // setData or to a fresh instance.
            if (bubbleCategoryId == null || bubbleResourceId == null) {
                bubbleCategoryId = "16239885";
                bubbleResourceId = "1000001";
            }

            if (!TextUtils.isEmpty(bubblePath)) {
                final String bubble = PathUtils.getFilePath(templatePath, bubblePath);
                final File bubFile = new File(bubble, "config.json");//气泡的配置文件
                // A StyleInfo is registered with SubUtils only when the folder holds config.json,
                // and its pid is the hash of the resolved folder path. setBubble below runs
                // whether or not that file exists.
                if (bubble != null && FileUtils.isExist(bubFile)) {
                    StyleInfo styleInfo = new StyleInfo(true);
                    styleInfo.pid = bubble.hashCode();
                    styleInfo.mlocalpath = bubFile.getParent();
                    styleInfo.category = bubbleCategoryId;
                    styleInfo.resourceId = bubbleResourceId;
                    styleInfo.isdownloaded = true;
                    SubUtils.getInstance().putStyleInfo(styleInfo);
                }
                mWordInfoExt.setBubble(bubbleCategoryId, bubbleResourceId, bubble);
            }

            CaptionExtObject cap = mWordInfoExt.getCaption();
            // setData stores the negated caption angle, and negating it again here restores the
            // sign: a caption angle of 30 is saved as -30 and passed to setRotateCaption as 30.
            cap.setRotateCaption(-angle);
            RectF rect = showInfo.getShowRectF();
            cap.setOriginalRectF(null, rect);
            mWordInfoExt.setRecoverScale(scale);
            mWordInfoExt.setIdentifier(identifier);
            mWordInfoExt.setIdentifierScene(identifierScene);
            mWordInfoExt.setGroupId(groupId);
        }
        return mWordInfoExt;
    }

    /**
     * Rebuilds the fields and itemList from a live subtitle, and every WordItem gets the same
     * subtitle-level flower. The identifier is the id with a prefix, so id 7 gives "subtitle_7".
     * Returns false only for a null info.
     */
    @Override
    public boolean setData(WordInfoExt info) {

        if (info == null) {
            return false;
        }
        final CaptionExtObject cap = info.getCaption();
        identifier = "subtitle_" + info.getId();
        timelineFrom = Utils.ms2s(info.getStart());
        timelineTo = Utils.ms2s(info.getEnd());
        //角度取反
        angle = -info.getAngle();
        scale = cap.getScale();
        showInfo.setShowRectF(cap.getShowRectF());

        this.bubblePath = info.getBubblePath();

        this.bubbleCategoryId = info.getCategory();
        this.bubbleResourceId = info.getResourceId();

        itemList.clear();
        //所有字幕文字
        ArrayList<CaptionItem> labels = cap.getCaptionAll();
        if (labels != null && labels.size() > 0) {
            for (CaptionItem i : labels) {
                WordItem item = new WordItem();
                item.setData(i);
                item.setFlower(info.getFlower());
                this.itemList.add(item);
            }
        }
        //关键帧动画
        cap.getKeyFrameAnimateList();
        this.id = info.getId();
        this.identifierScene = info.getIdentifierScene();
        return true;
    }

    /**
     * Returns false only for a null object. Otherwise it overwrites the fields and rebuilds
     * itemList, keeping only entries whose WordItem.readJson succeeds; this drops entries that are
     * not JSON objects.
     */
    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }

        identifier = object.optString(KEY_IDENTIFIER);
        identifierScene = object.optString(KEY_IDENTIFIER_SCENE);
        groupId = object.optInt(KEY_GROUP_ID);

        // A missing key comes back from optDouble as NaN, and NaN fails the < 0 test. An absent
        // start therefore stays NaN and toJson leaves it out; only a real negative start is
        // clamped to 0.
        timelineFrom = (float) object.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) object.optDouble(KEY_TIME_LINE_TO);

        angle = object.optInt(KEY_ANGLE);
        scale = (float) object.optDouble(KEY_SCALE);

        showInfo.readJson(object.optJSONObject(KEY_SHOW));

        bubblePath = object.optString(KEY_BUBBLE);
        bubbleCategoryId = object.optString(KEY_BUBBLE_CATEGORY);
        bubbleResourceId = object.optString(KEY_BUBBLE_RESOURCE);
        itemList.clear();
        JSONArray jsonArray = object.optJSONArray(KEY_WORD_ITEM);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                WordItem item = new WordItem();
                final boolean result = item.readJson(jsonArray.optJSONObject(i));
                if (result) {
                    this.itemList.add(item);
                }
            }
        }
        speechPath = object.optString(KEY_SPEECH_PATH);
        return true;
    }

    /**
     * A subtitle with no items serializes to an empty object, with no identifier or timing.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (this.itemList.size() <= 0) {
            return object;
        }
        try {
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_IDENTIFIER_SCENE, identifierScene);
            object.put(KEY_GROUP_ID, groupId);
            // JSONObject.put rejects NaN, so float fields that readJson left as NaN are left out
            // instead of failing the whole object.
            if (!Float.isNaN(timelineFrom)) {
                object.put(KEY_TIME_LINE_FROM, timelineFrom);
            }
            if (!Float.isNaN(timelineTo)) {
                object.put(KEY_TIME_LINE_TO, timelineTo);
            }
            object.put(KEY_ANGLE, angle);
            if (!Float.isNaN(scale)) {
                object.put(KEY_SCALE, scale);
            }
            object.put(KEY_SHOW, showInfo.toJson());
            object.put(KEY_BUBBLE, bubblePath);
            object.put(KEY_BUBBLE_CATEGORY, bubbleCategoryId);
            object.put(KEY_BUBBLE_RESOURCE, bubbleResourceId);

            if (this.itemList.size() > 0) {
                JSONArray array = new JSONArray();
                for (WordItem item : this.itemList) {
                    array.put(item.toJson());
                }
                object.put(KEY_WORD_ITEM, array);
            }
            object.put(KEY_SPEECH_PATH, speechPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    private boolean mSuccess;

    /**
     * Items are copied first. The first failure returns false and clears mSuccess, so a later call
     * starts over. mSuccess is set before copying so the copy callbacks can clear it. The checks
     * after each copy assume onError has already run by the time the synchronous copy returns.
     */
    @Override
    public boolean moveFile(String root, String outDir, String assets) {
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        for (WordItem item : this.itemList) {
            boolean result = item.moveFile(root, outDir, assets);
            if (!result) {
                mSuccess = false;
                return false;
            }
        }
        String bubble = null;
        // bubblePath is used as a file path as it stands, without the template-path resolution
        // that getData applies.
        if (!TextUtils.isEmpty(bubblePath)) {
            File file = new File(bubblePath);
            bubble = file.getName();
            FileUtils.syncCopyFolder(file, new File(outDir, file.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
        }

        // Runs only after every copy has succeeded. With assets "assets", a bubble folder
        // /data/x/b1 becomes "assets/b1", the same name it was copied to under outDir.
        if (!TextUtils.isEmpty(bubble)) {
            bubblePath = assets + "/" + bubble;
        }
        return true;
    }
}
