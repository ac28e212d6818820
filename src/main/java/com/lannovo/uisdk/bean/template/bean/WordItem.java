/*
 * Holds one caption label of a subtitle and maps it between a CaptionItem, a JSON object and the
 * files of an exported template. setData copies a live CaptionItem into the public fields,
 * readJson fills them from JSON, toJson writes them back, and getData builds a CaptionItem from
 * them once and caches it. Colors are carried as TemplateColor objects. A color that readJson
 * cannot parse is left null, and getData and toJson then skip it. moveFile copies the font file
 * and the flower folder into an output directory and rewrites both paths against the assets
 * prefix.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字幕
 */
public class WordItem implements BaseInfo<CaptionItem> {
    private static final String TAG = WordItem.class.getSimpleName();
    private static final String KEY_TEXT = "text";
    private static final String KEY_TEXT_HINT = "textHint";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_FONT_PATH = "fontPath";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_ALIGNMENT = "textAlignment";
    private static final String KEY_IS_BOLD = "isBold";
    private static final String KEY_IS_ITALIC = "isItalic";
    private static final String KEY_IS_UNDERLINE = "isUnderline";
    private static final String KEY_IS_SHADOW = "isShadow";
    private static final String KEY_SHADOW_COLOR = "shadowColor";
    private static final String KEY_SHADOW_RADIUS = "shadowBlur";
    private static final String KEY_SHADOW_DISTANCE = "shadowDistance";
    private static final String KEY_SHADOW_ANGLE = "shadowAngle";
    private static final String KEY_SHADOW_ALPHA = "shadowAlpha";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_STROKE_WIDTH = "strokeWidth";
    private static final String KEY_STROKE_COLOR = "strokeColor";
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    private static final String KEY_KTV_COLOR = "ktvColor";
    private static final String KEY_KTV_OUTLINE_COLOR = "ktvOutlineColor";
    private static final String KEY_KTV_SHADOW_COLOR = "ktvShadowColor";
    private static final String KEY_TIME_FROM = "startTime";
    private static final String KEY_TIME_DURATION = "duration";
    private static final String KEY_LINE_SPACING = "lineSpacing";
    private static final String KEY_WORD_KERNING = "wordSpacing";
    private static final String KEY_FLOWER_PATH = "flowerPath";
    private static final String KEY_FLOWER_CATEGORY = "flowerCategoryId";
    private static final String KEY_FLOWER_RESOURCE = "flowerResourceId";
    private static final String KEY_ANIM_CUSTOM = "animates";
    /**
     * Created by the first getData call and returned as it is on later calls; setData and readJson
     * do not clear it.
     */
    private CaptionItem mCaptionItem;

    /**
     * 文字
     */
    public String textContent;
    /**
     * 默认文字，无文字，显示提示信息
     */

    public String hintContent;
    /**
     * 文字颜色
     */
    public TemplateColor textColor;
    /**
     * 字体地址
     */
    public String fontPath;

    /**
     * 背景颜色
     */
    public TemplateColor backgroundColor;


    /**
     * 字幕的易读显示
     */
    public final SizeInfo showInfo = new SizeInfo();
    /**
     * 文字对齐
     */
    public int textAlignment;

    /**
     * 是否加粗
     */
    public boolean bold;
    /**
     * 是否倾斜
     */
    public boolean italic;
    /**
     * 文字下划线
     */
    public boolean underline;
    /**
     * 是否阴影
     */
    public boolean shadow;

    /**
     * 阴影颜色
     */
    public TemplateColor shadowColor;
    /**
     * These shadow values are read and written only when shadow is true. shadowAngle is stored as
     * the CaptionItem angle times 360, so 0.25 becomes 90, and getData divides by 360 to get 0.25
     * back.
     */
    public float shadowRadius;
    public float shadowDistance;
    public float shadowAngle;
    /**
     * Defaults to 1. readJson falls back to the shadow color's own alpha when the JSON has no
     * shadowAlpha key.
     */
    public float shadowAlpha = 1;
    /**
     * 透明度
     */
    public float alpha = 1;
    /**
     * 旋转角度
     */
    public int angle;
    /**
     * 是否描边
     */
    public float outlineWidth;
    /**
     * Filled only when outlineWidth is greater than zero. setData keeps the previous color while
     * the outline is off.
     */
    public TemplateColor outlineColor;
    /**
     * 行间距
     */
    public float lineSpacing;
    /**
     * 字间距
     */
    public float wordKerning;
    /**
     * 开始时间
     */
    public float startTime;
    /**
     * 持续时间
     */
    public float duration;
    /**
     * ktv模式的颜色
     */
    public TemplateColor ktvColor;
    /**
     * ktv模式的描边颜色
     */
    public TemplateColor ktvOutlineColor;
    /**
     * ktv模式的阴影颜色
     */
    public TemplateColor ktvShadowColor;
    /**
     * 花字路径
     */
    public String flowerPath;

    /**
     * setFlower leaves the category empty, so toJson omits it. TemplateWordExt.getData applies the
     * flower unless the category is exactly "-1".
     */
    public String flowerCategoryId;
    public String flowerResourceId;

    /**
     * Relative font and color references are resolved against templatePath. One textAlignment
     * value is passed as both the horizontal and the vertical alignment, since setData keeps only
     * one value, chosen by the caption's orientation.
     */
    @Override
    public CaptionItem getData(String templatePath) {
        if (mCaptionItem == null) {
            mCaptionItem = new CaptionItem();
            mCaptionItem.setHintContent(hintContent);
            mCaptionItem.setTextContent(textContent);
            if (textColor != null) {
                mCaptionItem.setTextColor(textColor.getData(templatePath));
            }

            if (!TextUtils.isEmpty(fontPath)) {
                final String font = PathUtils.getFilePath(templatePath, fontPath);
                mCaptionItem.setFontFile(font);
            }
            mCaptionItem.setShowRect(showInfo.getShowRectF());
            mCaptionItem.setAlignment(textAlignment, textAlignment);
            mCaptionItem.setBold(bold);
            mCaptionItem.setItalic(italic);
            mCaptionItem.setUnderline(underline);
            mCaptionItem.setShadow(shadow);
            // The detailed shadow is set only when a shadow color exists; with shadow true and no
            // color, only the flag is set. The division by 360 undoes the times-360 scale from
            // setData.
            if (shadow) {
                if (shadowColor != null) {
                    mCaptionItem.setShadow(shadowColor.getData(templatePath),
                            shadowRadius, shadowDistance,
                            shadowAngle / 360f);
                    mCaptionItem.setShadowAlpha(shadowAlpha);
                }
            }
            mCaptionItem.setAngle(angle);
            mCaptionItem.setAlpha(alpha);

            // The outline turns on only for a width above zero. A NaN width from a missing JSON
            // key compares false and leaves it off. Color and width are applied only when a color
            // is present.
            mCaptionItem.setOutline(outlineWidth > 0);
            if (mCaptionItem.isOutline()) {
                if (outlineColor != null) {
                    mCaptionItem.setOutlineColor(outlineColor.getData(templatePath));
                    mCaptionItem.setOutlineWidth(outlineWidth);
                }
            }

            if (backgroundColor != null) {
                mCaptionItem.setBackgroundColor(backgroundColor.getData(templatePath));
            }

            if (ktvColor != null) {
                mCaptionItem.setKtvColor(ktvColor.getData(templatePath));
            }

            if (ktvOutlineColor != null) {
                mCaptionItem.setKtvOutlineColor(ktvOutlineColor.getData(templatePath));
            }

            if (ktvShadowColor != null) {
                mCaptionItem.setKtvShadowColor(ktvShadowColor.getData(templatePath));
            }

            mCaptionItem.setStartTime(startTime);
            mCaptionItem.setDuration(duration);
            mCaptionItem.setLineSpacing(lineSpacing);
            mCaptionItem.setWordKerning(wordKerning);

        }
        return mCaptionItem;
    }

    /**
     * Returns false only for null. Unlike readJson, it always creates the background and ktv
     * colors, so toJson writes all of them afterwards.
     */
    @Override
    public boolean setData(CaptionItem data) {
        if (data == null) {
            return false;
        }
        this.textContent = data.getTextContent();
        this.hintContent = data.getHintContent();
        this.textColor = new TemplateColor();
        this.textColor.setData(data.getTextColor());
        this.fontPath = data.getFontFile();
        this.showInfo.setShowRectF(data.getShowRect());
        // Only one alignment is stored: the vertical one when getVertical() is 1, and the
        // horizontal one otherwise.
        if (data.getVertical() == 1) {
            this.textAlignment = data.getAlignmentVer();
        } else {
            this.textAlignment = data.getAlignmentHor();
        }

        this.bold = data.isBold();
        this.italic = data.isItalic();
        this.underline = data.isUnderline();
        this.shadow = data.isShadow();
        if (this.shadow) {
            this.shadowColor = new TemplateColor();
            this.shadowColor.setData(data.getShadowColor());
            this.shadowRadius = data.getShadowRadius();
            this.shadowDistance = data.getShadowDistance();
            this.shadowAngle = data.getShadowAngle() * 360;
            this.shadowAlpha = data.getShadowAlpha();
            // The color's alpha is overwritten with shadowAlpha. The value then also travels
            // inside the shadowColor JSON, where readJson can fall back to it.
            this.shadowColor.alpha = shadowAlpha;
        }
        this.alpha = data.getAlpha();
        this.angle = data.getAngle();
        if (data.isOutline()) {
            this.outlineWidth = data.getOutlineWidth();
            this.outlineColor = new TemplateColor();
            this.outlineColor.setData(data.getOutlineColor());
        } else {
            // A zero width marks the outline as off for getData and toJson.
            this.outlineWidth = 0;
        }

        this.backgroundColor = new TemplateColor();
        this.backgroundColor.setData(data.getBackgroundColor());


        this.ktvColor = new TemplateColor();
        this.ktvColor.setData(data.getKtvColor());

        this.ktvOutlineColor = new TemplateColor();
        this.ktvOutlineColor.setData(data.getKtvOutlineColor());

        this.ktvShadowColor = new TemplateColor();
        this.ktvShadowColor.setData(data.getKtvShadowColor());

        this.startTime = data.getStartTime();
        this.duration = data.getDuration();
        this.textContent = data.getTextContent();
        //行间距
        this.lineSpacing = data.getLineSpacing();

        //字间距
        this.wordKerning = data.getWordKerning();
        return true;
    }

    /**
     * A null flower leaves the flower fields untouched. The category is set to an empty string,
     * which toJson leaves out and readJson reads back as empty, so TemplateWordExt.getData still
     * applies the flower.
     */
    public void setFlower(Flower flower) {
        if (flower != null) {
            this.flowerPath = flower.getLocalPath();
            this.flowerCategoryId = "";
            this.flowerResourceId = flower.getId();
        }
    }

    /**
     * Returns false only for a null object, and true otherwise, even when keys are missing. Each
     * color is parsed into a new TemplateColor and set to null when its readJson fails.
     */
    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        this.textContent = object.optString(KEY_TEXT);

        this.hintContent = object.optString(KEY_TEXT_HINT);

        this.textColor = new TemplateColor();
        if (!textColor.readJson(object.optJSONObject(KEY_TEXT_COLOR))) {
            this.textColor = null;
        }
        this.fontPath = object.optString(KEY_FONT_PATH);
        this.showInfo.readJson(object.optJSONObject(KEY_SHOW));
        this.textAlignment = object.optInt(KEY_ALIGNMENT);
        this.bold = object.optBoolean(KEY_IS_BOLD);
        this.italic = object.optBoolean(KEY_IS_ITALIC);
        this.underline = object.optBoolean(KEY_IS_UNDERLINE);

        this.shadowColor = new TemplateColor();
        if (!shadowColor.readJson(object.optJSONObject(KEY_SHADOW_COLOR))) {
            this.shadowColor = null;
        }
        // The shadow flag comes from whether a shadow color was parsed; the isShadow key that
        // toJson writes is not read. Without a shadow color, shadow and the shadow numbers keep
        // their previous values.
        if (this.shadowColor != null) {
            this.shadow = true;
            this.shadowRadius = (float) object.optDouble(KEY_SHADOW_RADIUS);
            this.shadowDistance = (float) object.optDouble(KEY_SHADOW_DISTANCE);
            this.shadowAngle = (float) object.optDouble(KEY_SHADOW_ANGLE);
            if (object.has(KEY_SHADOW_ALPHA)) {
                this.shadowAlpha = (float) object.optDouble(KEY_SHADOW_ALPHA);
            } else {
                this.shadowAlpha = shadowColor.alpha;
            }
        }
        // A missing opacity key gives NaN, which toJson then leaves out through putFloat.
        this.alpha = (float) object.optDouble(KEY_OPACITY);
        this.angle = object.optInt(KEY_ANGLE);

        this.outlineWidth = (float) object.optDouble(KEY_STROKE_WIDTH);
        // strokeColor is read only for a positive width. A missing strokeWidth gives NaN, which
        // fails the test, so outlineColor keeps whatever it held before.
        if (outlineWidth > 0) {
            this.outlineColor = new TemplateColor();
            if (!outlineColor.readJson(object.optJSONObject(KEY_STROKE_COLOR))) {
                this.outlineColor = null;
            }
        }


        this.backgroundColor = new TemplateColor();
        if (!backgroundColor.readJson(object.optJSONObject(KEY_BACKGROUND_COLOR))) {
            this.backgroundColor = null;
        }

        this.ktvColor = new TemplateColor();
        if (!ktvColor.readJson(object.optJSONObject(KEY_KTV_COLOR))) {
            this.ktvColor = null;
        }

        this.ktvOutlineColor = new TemplateColor();
        if (!ktvOutlineColor.readJson(object.optJSONObject(KEY_KTV_OUTLINE_COLOR))) {
            this.ktvOutlineColor = null;
        }

        this.ktvShadowColor = new TemplateColor();
        if (!ktvShadowColor.readJson(object.optJSONObject(KEY_KTV_SHADOW_COLOR))) {
            this.ktvShadowColor = null;
        }

        this.startTime = (float) object.optDouble(KEY_TIME_FROM);
        this.duration = (float) object.optDouble(KEY_TIME_DURATION);
        this.lineSpacing = (float) object.optDouble(KEY_LINE_SPACING);
        this.wordKerning = (float) object.optDouble(KEY_WORD_KERNING);

        this.flowerPath = object.optString(KEY_FLOWER_PATH);
        this.flowerCategoryId = object.optString(KEY_FLOWER_CATEGORY);
        this.flowerResourceId = object.optString(KEY_FLOWER_RESOURCE);
        return true;
    }

    /**
     * The keys written match those readJson reads, with two differences: isShadow is always
     * written, and the shadow numbers are written only when shadow is true. Null colors are left
     * out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put(KEY_TEXT, textContent);
            object.put(KEY_TEXT_HINT, hintContent);
            if (textColor != null) {
                object.put(KEY_TEXT_COLOR, textColor.toJson());
            }

            object.put(KEY_FONT_PATH, fontPath);
            object.put(KEY_SHOW, showInfo.toJson());
            object.put(KEY_ALIGNMENT, textAlignment);
            object.put(KEY_IS_BOLD, bold);
            object.put(KEY_IS_ITALIC, italic);
            object.put(KEY_IS_UNDERLINE, underline);

            object.put(KEY_IS_SHADOW, shadow);
            if (shadow) {
                if (shadowColor != null) {
                    object.put(KEY_SHADOW_COLOR, shadowColor.toJson());
                }

                putFloat(object, KEY_SHADOW_RADIUS, shadowRadius);
                putFloat(object, KEY_SHADOW_DISTANCE, shadowDistance);
                putFloat(object, KEY_SHADOW_ANGLE, shadowAngle);
                putFloat(object, KEY_SHADOW_ALPHA, shadowAlpha);
            }
            putFloat(object, KEY_OPACITY, alpha);
            object.put(KEY_ANGLE, angle);
            // A width that passed the > 0 test cannot be NaN, so it goes to put directly instead
            // of through putFloat.
            if (outlineWidth > 0) {
                if (outlineColor != null) {
                    object.put(KEY_STROKE_COLOR, outlineColor.toJson());
                }
                object.put(KEY_STROKE_WIDTH, outlineWidth);
            }
            if (backgroundColor != null) {
                object.put(KEY_BACKGROUND_COLOR, backgroundColor.toJson());
            }
            if (ktvColor != null) {
                object.put(KEY_KTV_COLOR, ktvColor.toJson());
            }

            if (ktvOutlineColor != null) {
                object.put(KEY_KTV_OUTLINE_COLOR, ktvOutlineColor.toJson());
            }

            if (ktvShadowColor != null) {
                object.put(KEY_KTV_SHADOW_COLOR, ktvShadowColor.toJson());
            }
            putFloat(object, KEY_TIME_FROM, startTime);
            putFloat(object, KEY_TIME_DURATION, duration);
            putFloat(object, KEY_LINE_SPACING, lineSpacing);
            putFloat(object, KEY_WORD_KERNING, wordKerning);
            object.put(KEY_FLOWER_PATH, flowerPath);
            // An empty category, as set by setFlower, is left out, and readJson then reads it back
            // as an empty string.
            if (!TextUtils.isEmpty(flowerCategoryId)) {
                object.put(KEY_FLOWER_CATEGORY, flowerCategoryId);
            }

            object.put(KEY_FLOWER_RESOURCE, flowerResourceId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    // A NaN value is left out, so the key reads back as missing, as it did before.
    private static void putFloat(JSONObject object, String key, float value) throws JSONException {
        if (!Float.isNaN(value)) {
            object.put(key, value);
        }
    }

    private boolean mSuccess;

    /**
     * Copies the font first, then the flower folder. The first failed copy returns false and
     * clears mSuccess, so a later call retries from the start; after a full success, later calls
     * return true at once. Paths are rewritten only at the end, after both copies have succeeded.
     */
    @Override
    public boolean moveFile(String root, String outDir, String assets) {
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        String font = null;
        if (!TextUtils.isEmpty(fontPath)) {
            File file = new File(fontPath);
            // A missing font does not fail the export: fontPath is cleared, and no font name is
            // rewritten later.
            if (file.exists()) {
                font = file.getName();
                FileUtils.syncCopyFile(file, new File(outDir, file.getName()), new FileUtils.IExport2() {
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
            } else {
                //防止不存在，也不显示
                this.fontPath = null;
            }
        }

        String flower = null;
        if (!TextUtils.isEmpty(flowerPath)) {
            File file = new File(flowerPath);
            // The output folder is named after the hash of the source path, so a path hashing to
            // -1234 is copied to outDir/flower_-1234. The same source path always maps to the same
            // folder.
            long id = flowerPath.hashCode();
            File out = new File(outDir, "flower_" + id);

            flower = out.getName();

            // 目录下没有config.json时，改用其中第一个子目录
            File files = file;
            // listFiles returns null when flowerPath is not a readable directory, and flowerPath
            // itself is then passed to the copy. The first directory is taken in listFiles order,
            // which the platform does not sort.
            File[] xx = files.listFiles();
            File f = null;
            if (xx != null && xx.length > 0) {
                boolean b = true;
                for (File y : xx) {
                    if (y.isDirectory() && f == null) {
                        f = y;
                    }
                    if ("config.json".equals(y.getName())) {
                        b = false;
                    }
                }

                if (b && f != null) {
                    files = f;
                }
            }

            // The check after the copy relies on onError having been called before syncCopyFolder
            // returns.
            FileUtils.syncCopyFolder(files, out, new FileUtils.IExport2() {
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

        // With assets "assets", a font at /sdcard/a/f.ttf becomes "assets/f.ttf" and the flower
        // folder becomes "assets/flower_" plus the hash. These are the names used under outDir.
        if (!TextUtils.isEmpty(font)) {
            fontPath = assets + "/" + font;
        }
        if (!TextUtils.isEmpty(flower)) {
            flowerPath = assets + "/" + flower;
        }

        return true;
    }
}
