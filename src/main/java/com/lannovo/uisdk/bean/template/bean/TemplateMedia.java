/*
 * Holds the editable settings of one image layer in a template and converts them between three
 * forms: a PEImageObject, plain fields, and JSON. setData copies an existing PEImageObject into
 * the fields and caches it. getData builds a PEImageObject from the fields only when no cached
 * object exists. readJson and toJson serialize the fields, and the filter fields come from
 * BaseFilter. moveFile copies the media file, filter file and mask into a template folder and
 * rewrites path as relative; it needs a cached media object and setContext to have been called
 * first.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.bean.template.LockingType;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.PEHelper;
import com.lannovo.uisdk.util.helper.PipHelper;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the BaseInfo bridge for PEImageObject, so a template can be saved from an edited image
 * and rebuilt from JSON later.
 */
public class TemplateMedia extends BaseFilter implements BaseInfo<PEImageObject> {
    private static final String TAG = "TemplateMedia";
    // MediaObject
    // 与之类共有的key
    private static final String KEY_PATH = "path";
    //剪切矩形
    private static final String KEY_CROP_RECT_F = "cropRect";
    //显示区域
    private static final String KEY_SHOE_RECT_F = "showRectF";

    /**
     * Display area stored as a normalized RectF; setData falls back to the full frame (0,0,1,1)
     * when the media object has none or an empty one.
     */
    public final SizeInfo showRectF;

    private static final String KEY_TRIM_TIME_FROM = "trimTimeStart";
    private static final String KEY_TRIM_TIME_TO = "trimTimeEnd";
    /**
     * Stored in JSON as the ordinal of LockingType, so the enum's declaration order is part of the
     * file format.
     */
    private static final String KEY_REPLACE_TYPE = "replaceType";

    private static final String KEY_MASK = "maskObject";

    //摇曳滤镜
    private static final String KEY_BLUR = "blur";

    // Image
    // 特效
    private static final String KEY_EFFECT = "specialEffects";
    //磨皮
    private static final String KEY_BEAUTY_BLUR = "beautyBlurIntensity";
    private static final String KEY_BEAUTY_TONE = "beautyToneIntensity";//变红
    //美白
    private static final String KEY_BEAUTY_BRIGHT = "beautyBrightIntensity";
    private static final String KEY_BEAUTY_FACE = "beautyFace";
    //镜像
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";

    //抠图参数
    private static final String KEY_CUTOUT_ALPHA_UPPER = "cutoutAlphaUpper";
    private static final String KEY_CUTOUT_FACTOR = "cutoutFactor";
    private static final String KEY_CUTOUT_ALPHA_LOWER = "cutoutAlphaLower";
    private static final String KEY_CUTOUT_COLOR = "cutoutColor";
    private static final String KEY_CUTOUT_EDGE_SIZE = "cutoutEdgeSize";
    //美形
    private static final String KEY_BEAUTY_THIN_FACE = "beautyThinFaceIntensity";
    private static final String KEY_BEAUTY_BIG_EYE = "beautyBigEyeIntensity";
    //滤镜强度
    private static final String KEY_BLUR_INTENSITY = "blurIntensity";
    //透明值
    private static final String KEY_ALPHA = "alpha";
    //旋转
    private static final String KEY_ROTATE = "rotate";
    //混合模式
    private static final String KEY_BLEND_TYPE = "blendType";
    //是否分割
    private static final String KEY_SEGMENT = "segementType";

    /**
     * Colour adjustments, including the vignette value; setData fills it from configs with id 0
     * and 65553, and getData writes it into the ImageOb adjust parameters.
     */
    private BaseToning mBaseToning;
    /**
     * Crop area as fractions of the media width and height, not pixels: getData multiplies by the
     * media size and setData divides by it.
     */
    private final SizeInfo cropRect;
    /**
     * A value of 0 means no chroma key: getData skips the cutout block entirely and readJson
     * yields 0 when the key is absent.
     */
    public int cutoutColor=0;
    public float cutoutAlphaUpper;
    /**
     * Only tested against 0: 0 selects chroma-key mode 2 and any other value selects mode 1, while
     * setData maps mode 2 back to 0 and every other mode to 1.
     */
    public float CutoutFactor;
    public float cutoutAlphaLower;//抠图
    public float cutoutEdgeSize;//抠图
    public float blurIntensity;//滤镜的强度
    /**
     * Copied from the ImageOb tag in setData and pushed back onto the ImageOb in getData.
     */
    public int segmentType;//分割类型
    public float trimTimeStart;
    public float trimTimeEnd;
    /**
     * Starts at 1 (fully opaque); setData copies the media object's alpha and readJson reads the
     * JSON value.
     */
    private float alpha;
    /**
     * setData normalizes it into 0..359, but readJson takes the stored integer as is.
     */
    public int rotate;
    /**
     * Absolute file path or content URI while editing; after a successful moveFile it becomes
     * "relativeDir/hashedName", which getData resolves against rootDir through
     * PathUtils.getFilePath.
     */
    public String path;
    public boolean isHorizontalMirror;
    public boolean isVerticalMirror;
    public LockingType replaceType;
    //美颜
    public float beautyBlurIntensity;//磨皮
    public float beautyToneIntensity;//变红
    public float beautyBrightIntensity;//美白

    //美形
    public float beautyThinFaceIntensity;
    public float beautyBigEyeIntensity;

    /**
     * Latched by moveFile: once set, later calls return true without copying again; any copy,
     * conversion or mask failure clears it back to false.
     */
    private boolean mSuccess;
    /**
     * Cache shared by getData and setData: getData only builds a new object while this is null, so
     * fields changed after caching do not reach the returned object.
     */
    private PEImageObject mMediaObject;
    /**
     * Needed by moveFile to resolve content URIs to file paths; moveFile returns false while it is
     * null.
     */
    private Context mContext;

    //美型
    private TemplateBeautyFace mBeautyFace;
    private TemplateBlur mBlur;
    private TemplateMask templateMask;
    /**
     * Index into TemplateUtils' blend table; getData maps it to blend parameters with getBlend and
     * setData maps back with getBlendIndex.
     */
    private int blendType;

    /**
     * Defaults: opaque, unlocked, empty crop and display rects, and a fresh toning object.
     */
    public TemplateMedia() {
        mBaseToning = new BaseToning();
        alpha = 1;
        cropRect = new SizeInfo();
        showRectF = new SizeInfo();

        replaceType = LockingType.LockingNone;

    }

    /**
     * Ignores a null replacement or one without a media object; a locked replacement forces
     * LockingType.Locking, regardless of the lock type it reports.
     */
    public void setReplace(ReplaceMedia replaceMedia) {
        if (replaceMedia == null || replaceMedia.getMediaObject() == null)
            return;

        if (replaceMedia.isLocking()) {
            replaceType = LockingType.Locking;
        } else {
            replaceType = replaceMedia.getLockingType();
        }
        // Copies the replacement's media object into the fields and makes it the cached object.
        setData(replaceMedia.getMediaObject());
    }

    @Override
    public PEImageObject getData(String rootDir) {
        //用于读取
        if (mMediaObject == null) {
            String filePath = PathUtils.getFilePath(rootDir, path);
            try {
                mMediaObject = new PEImageObject(filePath);

                //是否翻转
                if (isVerticalMirror && isHorizontalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (isVerticalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                } else if (isHorizontalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }

                //混合模式
                mMediaObject.setBlendParameters(TemplateUtils.getBlend(blendType));

                // Beauty, adjust, filter and segment settings below are stored on this ImageOb
                // from PEHelper, not set directly on the media object.
                ImageOb ob = PEHelper.initImageOb(mMediaObject);
                //暗角 (滤镜id 65553)
                if (mBaseToning.vignette != 0) {
                    new VisualFilterConfig(65553)
                            .setDefaultValue(mBaseToning.vignette);
                    // The vignette is stored in the adjust parameters together with its filter id,
                    // so setData can later recognize it by id 65553.
                    IMediaParamImp imp = initAdjust(ob);
                    imp.setVignetteId(65553);
                    imp.setVignette(mBaseToning.vignette);
                }
                //摇曳 (滤镜id 65548)
                if (blurIntensity > 0) {
                    PipHelper.onBlurBG(mMediaObject, blurIntensity);
                }
                //磨皮--beautyList
                if (beautyBlurIntensity > 0 || beautyBrightIntensity > 0 || beautyToneIntensity > 0) {
                    VisualFilterConfig.SkinBeauty beauty = new VisualFilterConfig.SkinBeauty(beautyBlurIntensity);
                    beauty.setWhitening(beautyBrightIntensity);
                    beauty.setRuddy(beautyToneIntensity);

                    // The three values go into the ImageOb's BeautyInfo, which initBeauty creates
                    // and attaches when the ImageOb has none.
                    BeautyInfo info = initBeauty(ob);
                    info.setValueBeautify(beautyBlurIntensity);
                    info.setValueWhitening(beautyBrightIntensity);
                    info.setValueRuddy(beautyToneIntensity);
                }
                //美型
                if (mBeautyFace != null) {
                    BeautyFaceInfo data = mBeautyFace.getData(null);
                    if (beautyBigEyeIntensity > 0 || beautyThinFaceIntensity > 0) {
                        data.setValueEyes(beautyBigEyeIntensity);
                        data.setValueFace(beautyThinFaceIntensity);
                    }
                }
                //filter
                if (!TextUtils.isEmpty(filterPath)) {
                    String filterFilePath = PathUtils.getFilePath(rootDir, filterPath);
                    if (FileUtils.isExist(filterFilePath)) {
                        VisualFilterConfig config = new VisualFilterConfig(filterFilePath);
                        config.setDefaultValue(filterIntensity);
                        ob.setFilterInfo(new FilterInfo(config));
                    } else {
                        Log.e(TAG, "getData: file not found :" + filterFilePath );
                    }


                }
                //cutout
                if (cutoutColor != 0) {
                    VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(cutoutColor);
                    // Maps CutoutFactor 0 to mode 2 and anything else to mode 1, the inverse of
                    // the mapping in setData.
                    if (CutoutFactor == 0) {
                        chromaKey.setMode(2);
                    } else {
                        chromaKey.setMode(1);
                    }
                    chromaKey.setThresholdUpper(cutoutAlphaUpper);
                    chromaKey.setThresholdLower(cutoutAlphaLower);
                    mMediaObject.setChromaKey(chromaKey);
                }

                //摇曳对象
                if (mBlur != null)
                    mMediaObject.setBlurConfig(mBlur.getBlurConfig());
                mMediaObject.setAlpha(alpha);
                mMediaObject.setShowAngle(rotate);
                {
                    //裁剪效果
                    RectF showRectF = cropRect.getShowRectF();
                    float left = mMediaObject.getWidth() * showRectF.left;
                    float top = mMediaObject.getHeight() * showRectF.top;
                    float righ = mMediaObject.getWidth() * showRectF.right;
                    float bottom = mMediaObject.getHeight() * showRectF.bottom;
                    mMediaObject.setClipRectF(new RectF(
                            left, top, righ, bottom));
                }
                //显示view
                mMediaObject.setShowRectF(this.showRectF.getShowRectF());
                //toning
                IMediaParamImp imp = initAdjust(ob);
                mBaseToning.toParam(imp);
                //segment
                ob.setSegment(segmentType);
                // A mask is taken from templateMask.getData with the same rootDir, so mask files
                // resolve in the same template folder.
                if(templateMask!=null){
                    mMediaObject.setMaskObject(templateMask.getData(rootDir));
                    mMediaObject.setBlendEnabled(true);
                }

                mMediaObject.setBlendEnabled(true);
            } catch (InvalidArgumentException exception) {
                exception.printStackTrace();
            }
        }
        return mMediaObject;
    }

    /**
     * 初始化美颜 --为空时会将其保存到ImageOb中
     */
    private BeautyInfo initBeauty(ImageOb ob) {
        BeautyInfo info;
        FilterInfo beauty = ob.getBeauty();
        if (beauty != null) {
            info = beauty.getBeauty();
            if (info == null)
                info = new BeautyInfo();
        } else {
            info = new BeautyInfo();
            ob.setBeauty(new FilterInfo(info));
        }
        return info;
    }

    /**
     * Same lookup as initBeauty, for the adjust parameters: the existing IMediaParamImp is reused,
     * and a new FilterInfo is attached only when the ImageOb had no adjust entry.
     */
    private IMediaParamImp initAdjust(ImageOb ob) {
        FilterInfo adjust = ob.getAdjust();
        IMediaParamImp param;
        if (adjust != null) {
            param = adjust.getMediaParamImp();
            if (param == null)
                param = new IMediaParamImp();
        } else {
            param = new IMediaParamImp();
            ob.setAdjust(new FilterInfo(param));
        }
        return param;
    }

    @Override
    public boolean setData(PEImageObject object) {
        mBeautyFace = null;
        if (object == null)
            return false;
        mMediaObject = object;
        //路径
        path = mMediaObject.getMediaPath();
        //翻转
        FlipType flipType = mMediaObject.getFlipType();
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            isVerticalMirror = true;
            isHorizontalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            isVerticalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            isHorizontalMirror = true;
        }
        //混合模式
        blendType = TemplateUtils.getBlendIndex(mMediaObject.getBlendParameters());

        //滤镜
        List<VisualFilterConfig> filterList = mMediaObject.getFilterList();
        // Each config is matched by type first (skin beauty, face adjustment, extra face shape)
        // and then by id; configs matching none of these are ignored.
        for (VisualFilterConfig config : filterList) {
            if (config instanceof VisualFilterConfig.SkinBeauty) {
                VisualFilterConfig.SkinBeauty beauty = (VisualFilterConfig.SkinBeauty) config;
                beautyBlurIntensity = beauty.getBeauty();
                beautyBrightIntensity = beauty.getWhitening();
                beautyToneIntensity = beauty.getRuddy();
            } else if (config instanceof VisualFilterConfig.FaceAdjustment) {
                VisualFilterConfig.FaceAdjustment adjustment = (VisualFilterConfig.FaceAdjustment) config;
                beautyBigEyeIntensity = adjustment.getBigEyes();
                beautyThinFaceIntensity = adjustment.getFaceLift();
            } else if (config instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                VisualFilterConfig.FaceAdjustmentExtra extra = (VisualFilterConfig.FaceAdjustmentExtra) config;
                // Rebuilds detailed face-shape values into a BeautyFaceInfo; the face width from
                // the config is stored as the face lift.
                BeautyFaceInfo info = new BeautyFaceInfo(0, 1.0F, null, null);
                info.setFaceLift(extra.getFaceWidth());
                info.setChinWidth(extra.getChinWidth());
                info.setChinHeight(extra.getChinHeight());

                info.setEyeDistance(extra.getEyeDistance());
                info.setEyeTilt(extra.getEyeSlant());
                info.setEyeWidth(extra.getEyeWidth());
                info.setEyeHeight(extra.getEyeHeight());
                info.setNoseWidth(extra.getNoseWidth());
                info.setNoseHeight(extra.getNoseHeight());
                info.setMouthWidth(extra.getMouthWidth());
                info.setMouthLower(extra.getLipLower());
                info.setMouthUpper(extra.getLipUpper());
                info.setSmile(extra.getSmile());
                mBeautyFace = new TemplateBeautyFace();
                mBeautyFace.setData(info);
            } else if (config.getId() == 65553) {
                //暗角
                mBaseToning.vignette = config.getDefaultIntegerValue();
            } else if (config.getId() == 65548) {
                //摇曳
                blurIntensity = config.getDefaultValue();
            } else if (config.getId() == 0) {
                //调色
                mBaseToning.readConfigValue(config);

            } else if (config.getId() == 65537) {

                // 滤镜特效
                filterType = 11;
                filterIntensity = config.getDefaultValue();
                filterPath=config.getFilterFilePath();
                Object tag = mMediaObject.getTag();
                if (tag instanceof ImageOb) {
                    FilterInfo filter = ((ImageOb) tag).getFilter();
                    if (filter != null) {
                        filterCategoryId = filter.getSortId();
                        filterResourceId = filter.getMaterialId();
                    }
                }
            }

        }
        //cutout
        VisualFilterConfig.ChromaKey chromaKey = mMediaObject.getChromaKey();
        // Without a chroma key the cutout fields keep their previous values.
        if (chromaKey != null) {
            int mode = chromaKey.getMode();
            if (mode == 2) {
                CutoutFactor = 0;
            } else {
                CutoutFactor = 1;
            }
            cutoutAlphaUpper = chromaKey.getThresholdUpper();
            cutoutAlphaLower = chromaKey.getThresholdLower();
            cutoutColor = chromaKey.getColor();
        }
        //摇曳
        VisualFilterConfig.BlurConfig blurConfig = mMediaObject.getBlurConfig();
        // A keyframe blur config is wrapped in a new TemplateBlur; without one, any earlier mBlur
        // stays.
        if (blurConfig != null) {
            mBlur = new TemplateBlur();
            mBlur.setKeyframe(blurConfig);
        }
        //透明
        alpha = mMediaObject.getAlpha();
        //旋转
        rotate = mMediaObject.getShowAngle();
        //异常旋转值
        rotate = ((rotate % 360) + 360) % 360;
        {
            //裁剪
            RectF clipRectF = mMediaObject.getClipRectF();
            // Pixel clip is turned into fractions; for a 1000x800 image, clip (100, 200, 600, 600)
            // gives (0.1, 0.25, 0.6, 0.75). A missing or empty clip means the full frame.
            if (clipRectF != null && !clipRectF.isEmpty()) {
                float left = clipRectF.left / mMediaObject.getWidth();
                float top = clipRectF.top / mMediaObject.getHeight();
                float righ = clipRectF.right / mMediaObject.getWidth();
                float bottom = clipRectF.bottom / mMediaObject.getHeight();
                cropRect.setShowRectF(new RectF(
                        left, top, righ, bottom));
            } else {
                cropRect.setShowRectF(new RectF(0, 0, 1, 1));
            }
        }
        //显示
        {
            RectF showRectF = mMediaObject.getShowRectF();
            if (showRectF == null || showRectF.isEmpty()) {
                this.showRectF.setShowRectF(new RectF(0, 0, 1, 1));
            } else {
                this.showRectF.setShowRectF(showRectF);
            }
        }
        //segment
        ImageOb tag = (ImageOb) mMediaObject.getTag();
        if (tag != null)
            segmentType = tag.getSegmentType();

        {
            //mask
            MaskObject maskObject = mMediaObject.getMaskObject();
            Log.e(TAG, "setData: " + maskObject);

            if (maskObject != null) {
                templateMask = new TemplateMask();
                // A mask that TemplateMask cannot read is dropped, so later JSON output omits it.
                if (!templateMask.setData(maskObject)) {
                    templateMask = null;
                }
            }
        }
        return true;
    }


    @Override
    public boolean readJson(JSONObject jo) {
        if (jo == null)
            return false;

        // optString gives an empty string when the key is absent.
        path = jo.optString(KEY_PATH);
        isHorizontalMirror = jo.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jo.optBoolean(KEY_MIRROR_VERTICAL);
        {
            // optDouble returns NaN for missing keys, so absent numeric fields become NaN, except
            // the trim times, blur and cutout values, which default to 0. toJson writes 0 instead of NaN for the beauty values only.
            trimTimeStart = (float) jo.optDouble(KEY_TRIM_TIME_FROM, 0);
            trimTimeEnd = (float) jo.optDouble(KEY_TRIM_TIME_TO, 0);
        }
        {
            //滤镜
           readFilter(jo);
        }
        {
            // The keyframe blur object is created only when the key exists; the plain intensity
            // below defaults to 0.
            if (jo.has(KEY_BLUR)) {
                mBlur = new TemplateBlur();
                mBlur.readJson(jo.optJSONObject(KEY_BLUR));
            }
            //摇曳
            blurIntensity = (float) jo.optDouble(KEY_BLUR_INTENSITY, 0);
            //美颜
            beautyBlurIntensity = (float) jo.optDouble(KEY_BEAUTY_BLUR);
            beautyToneIntensity = (float) jo.optDouble(KEY_BEAUTY_TONE);
            {
                //美型
                beautyThinFaceIntensity = (float) jo.optDouble(KEY_BEAUTY_THIN_FACE);
                beautyBigEyeIntensity = (float) jo.optDouble(KEY_BEAUTY_BIG_EYE);

                {
                    //美颜
                    beautyBrightIntensity = (float) jo.optDouble(KEY_BEAUTY_BRIGHT);
                    //抠图
                    {
                        cutoutAlphaLower = (float) jo.optDouble(KEY_CUTOUT_ALPHA_LOWER, 0);
                        cutoutEdgeSize = (float) jo.optDouble(KEY_CUTOUT_EDGE_SIZE, 0);
                        cutoutAlphaUpper = (float) jo.optDouble(KEY_CUTOUT_ALPHA_UPPER, 0);
                        CutoutFactor = (float) jo.optDouble(KEY_CUTOUT_FACTOR, 0);
                        // optInt yields 0 when the key is absent, which disables the chroma key in
                        // getData.
                        cutoutColor = jo.optInt(KEY_CUTOUT_COLOR);
                    }
                }
            }

            //Toning
            {
                mBaseToning.readJsonToning(jo);
            }
        }
        {
            //透明值
            alpha = (float) jo.optDouble(KEY_ALPHA);
            //旋转
            rotate = jo.optInt(KEY_ROTATE);
            //混合模式
            blendType = jo.optInt(KEY_BLEND_TYPE);
        }
        //裁剪 以及显示的rectview ---原视图大小对齐
        {
            cropRect.readJson(jo.optJSONObject(KEY_CROP_RECT_F));
            showRectF.readJson(jo.optJSONObject(KEY_SHOE_RECT_F));
        }
        //mask
        {
            JSONObject mask = jo.optJSONObject(KEY_MASK);
            // A TemplateMask is created whether or not the key is present, so its readJson may
            // receive null.
            templateMask = new TemplateMask();
            templateMask.readJson(mask);
        }
        //分割类型
        {
            segmentType = jo.optInt(KEY_SEGMENT);
        }
        {
            int replaceType = jo.optInt(KEY_REPLACE_TYPE);
            // The stored ordinal indexes LockingType.values() directly; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            this.replaceType = LockingType.values()[replaceType];
        }
        return true;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PATH, path);
            json.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            json.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            {
                //裁剪
                json.put(KEY_TRIM_TIME_FROM, trimTimeStart);
                json.put(KEY_TRIM_TIME_TO, trimTimeEnd);
            }

            //滤镜
            toJsonFilter(json);

            {
                //摇曳 自定义的滤镜
                json.put(KEY_BLUR_INTENSITY, blurIntensity);
                //美颜
                json.put(KEY_BEAUTY_BLUR, Float.isNaN(beautyBlurIntensity) ? 0 : beautyBlurIntensity);
                json.put(KEY_BEAUTY_BRIGHT, Float.isNaN(beautyBrightIntensity) ? 0 : beautyBrightIntensity);
                json.put(KEY_BEAUTY_TONE, Float.isNaN(beautyToneIntensity) ? 0 : beautyToneIntensity);

                {
                    //美型
                    json.put(KEY_BEAUTY_THIN_FACE, Float.isNaN(beautyThinFaceIntensity) ? 0 : beautyThinFaceIntensity);
                    json.put(KEY_BEAUTY_BIG_EYE, Float.isNaN(beautyBigEyeIntensity) ? 0 : beautyBigEyeIntensity);
                    //抠图
                        json.put(KEY_CUTOUT_ALPHA_LOWER, cutoutAlphaLower);
                        json.put(KEY_CUTOUT_EDGE_SIZE, cutoutEdgeSize);
                        json.put(KEY_CUTOUT_ALPHA_UPPER, cutoutAlphaUpper);
                        json.put(KEY_CUTOUT_FACTOR, CutoutFactor);
                        json.put(KEY_CUTOUT_COLOR, cutoutColor);
                }
                //摇曳
                if (mBlur != null) {
                    json.put(KEY_BLUR, mBlur.toJson());
                }
                //toning
                mBaseToning.toJsonToing(json);
            }
            {
                //透明值
                json.put(KEY_ALPHA, alpha);
                //旋转
                json.put(KEY_ROTATE, rotate);
                //混合模式
                json.put(KEY_BLEND_TYPE, blendType);
            }
            //裁剪 以及显示的rectview! ---原视图大小对齐
            {
                json.put(KEY_CROP_RECT_F, cropRect.toJson());
                json.put(KEY_SHOE_RECT_F, showRectF.toJson());
            }
            //mask
            {
                // The mask key is written only when a mask object exists.
                if (templateMask != null)
                    json.put(KEY_MASK, templateMask.toJson());
            }
            //分割类型
            json.put(KEY_SEGMENT, segmentType);
            // 锁定类型
            json.put(KEY_REPLACE_TYPE, replaceType == null ? 0 : replaceType.ordinal());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public boolean moveFile(String fileDir, String targetDir, String relativeDir) {
        if (TextUtils.isEmpty(targetDir) || mMediaObject == null || mContext == null)
            return false;
        if (mSuccess)
            return true;
        mSuccess = true;

        File file = null;
        //进行复制
        if (UriUtils.isUri(path)) {
            Uri uri = Uri.parse(path);
            String uriLegacyPath = UriUtils.getUriLegacyPath(mContext, uri);
            if (uriLegacyPath != null) {
                file = new File(uriLegacyPath);
            } else {
                file = new File(path);
            }

        } else {
            file = new File(path);
        }

        String name = file.getName();
        // A file name without a '.' gets an empty suffix.
        // The suffix is lowercased so that ".HEIC" matches too.
        int dotIndex = name.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? name.substring(dotIndex) : "";
        suffix = suffix.toLowerCase();
        // HEIC, HEIF and WebP files are decoded and re-encoded as JPEG at quality 100. The new
        // name is the hash of the original name plus ".jpg". A decode or encode failure clears
        // mSuccess.
        if (".heic".equals(suffix) || ".heif".equals(suffix) || ".webp".equals(suffix)) {
            // heic/heif/webp 转jpg
            suffix = ".jpg";
            // For "photo.heic" the new name is the hash of "photo.heic" followed by ".jpg", so the
            // same source name always maps to the same target name.
            name = name.hashCode() + suffix;
            File dfi = new File(targetDir, name);
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getFilePath(file));
            if (bitmap == null) {
                mSuccess = false;
            } else {
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, 100, PathUtils.getFilePath(dfi));
                } catch (Exception e) {
                    e.printStackTrace();
                    mSuccess = false;
                }
            }
        } else {
            // 其余图片直接复制
            name = name.hashCode() + suffix;
            // The copy is synchronous and reports failure only through onError, which clears
            // mSuccess before the check below.
            FileUtils.syncCopyFile(file, new File(targetDir, name), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });

        }
        if (!mSuccess)
            return false;
        {
            String filterName = null;
            //滤镜
            if (!TextUtils.isEmpty(filterPath)) {
                // 新建文件夹
                String filterDir = TemplateUtils.mkDir(fileDir, "Filter");
                // filterPath is used here as a file path as is, not resolved against any root
                // directory.
                File dfi = new File(filterPath);
                filterName = dfi.getName();
                FileUtils.syncCopyFile(dfi, new File(filterDir, filterName), new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }
                });
                if (!mSuccess)
                    return false;
            }
            // 蒙版文件
            if (templateMask != null) {
                String maskDir = TemplateUtils.mkDir(fileDir, "Mask");
                // The mask copies its own files into fileDir/Mask; a failure stops here and leaves
                // path and filterPath unchanged.
                boolean b = templateMask.moveFile(fileDir, maskDir, "Mask");
                //失败直接返回
                if (!b) {
                    mSuccess = false;
                    return false;
                }
            }
            if (!TextUtils.isEmpty(filterName)) {
                // filterPath becomes relative to fileDir, matching the Filter folder created
                // above.
                filterPath = "Filter/" + filterName;
            }
        }

        // The media path is stored relative to the template, for example "Media/123456.jpg" when
        // relativeDir is "Media".
        path = relativeDir + "/" + name;
        return true;
    }


    /**
     * Must be called before moveFile, which uses this context to resolve content URIs.
     */
    public void setContext(Context from) {
        mContext = from;
    }


}
