/*
 * Stores one blur setting (type, intensity, inner radius and centre point) and converts it to and
 * from the BlurKeyframe and BlurConfig model objects and to and from JSON. The type is kept as a
 * 1-based position in BlurType.values(); 0 or any out-of-range number means no blur, and both
 * getters then return null. The centre reuses SizeInfo, and both setters mark its size as hidden
 * so that only x and y are written.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.VisualFilterConfig.BlurConfig;
import com.alvaza.models.VisualFilterConfig.BlurConfig.BlurType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板 模糊
 */

public class TemplateBlur {


    private static final String KEY_BLUR_TYPE = "blurType";
    private static final String KEY_BLUR_RADIA_INTENSITY = "intensity";
    private static final String KEY_BLUR_RADIA_CENTER = "centerPoint";
    private static final String KEY_BLUR_RADIA_RADIUS = "radius";

    /**
     * This is the BlurType ordinal plus one, so 0 means no blur.
     */
    public int typeBlur = 0;
    public float blurIntensity;
    public final SizeInfo centerPointFRadia = new SizeInfo();
    public float radiusRadia = 0;

    public BlurKeyframe getBlurKeyframe() {
        final BlurType[] blurTypes = BlurType.values();
        // Valid types run from 1 to the number of BlurType values. With three types, for example,
        // 3 selects values()[2] and 4 returns null.
        if (typeBlur < 1 || typeBlur > blurTypes.length) {
            return null;
        }
        final BlurKeyframe blurKeyframe = new BlurKeyframe(blurTypes[typeBlur - 1]);
        blurKeyframe.setInnerRadius(radiusRadia);
        blurKeyframe.setIntensity(blurIntensity);
        blurKeyframe.setCenterPointF(centerPointFRadia.x, centerPointFRadia.y);
        return blurKeyframe;
    }

    public BlurConfig getBlurConfig() {
        // This is the same range check as in getBlurKeyframe, written on the 0-based index t.
        final int t = this.typeBlur - 1;
        final BlurType[] blurTypes = BlurType.values();
        if (t < 0 || t >= blurTypes.length) {
            return null;
        }
        final BlurConfig blurConfig = new BlurConfig(blurTypes[t]);
        blurConfig.setIntensity(blurIntensity);
        blurConfig.setInnerRadius(radiusRadia);
        blurConfig.setCenterPointF(centerPointFRadia.x, centerPointFRadia.y);
        return blurConfig;
    }

    public void setKeyframe(final BlurKeyframe keyframe) {
        if (keyframe == null) {
            return;
        }
        // Adding 1 to the ordinal keeps 0 free for no blur, so the first BlurType is stored as 1.
        typeBlur = keyframe.getBlurType().ordinal() + 1;
        blurIntensity = keyframe.getIntensity();
        radiusRadia = keyframe.getInnerRadius();
        centerPointFRadia.setPintF(keyframe.getCenterPointF());
        // Hides width and height so the centre is written to JSON as just x and y; the flag stays
        // set for the life of this instance.
        centerPointFRadia.setHideWH();
    }


    public void setKeyframe(final BlurConfig keyframe) {
        if (keyframe == null) {
            return;
        }
        typeBlur = keyframe.getBlurType().ordinal() + 1;
        blurIntensity = keyframe.getIntensity();
        radiusRadia = keyframe.getInnerRadius();
        centerPointFRadia.setPintF(keyframe.getCenterPointF());
        centerPointFRadia.setHideWH();
    }

    public boolean readJson(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        typeBlur = jsonObject.optInt(KEY_BLUR_TYPE);
        radiusRadia = (float) jsonObject.optDouble(KEY_BLUR_RADIA_RADIUS);
        blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_RADIA_INTENSITY);
        // A missing centre object makes SizeInfo.readJson return false, and the previous centre is
        // kept.
        centerPointFRadia.readJson(jsonObject.optJSONObject(KEY_BLUR_RADIA_CENTER));
        return true;
    }

    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put(KEY_BLUR_TYPE, typeBlur);
            object.put(KEY_BLUR_RADIA_INTENSITY, blurIntensity);
            object.put(KEY_BLUR_RADIA_RADIUS, radiusRadia);
            object.put(KEY_BLUR_RADIA_CENTER, centerPointFRadia.toJson());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return "TemplateBlur{" +
                "typeBlur=" + typeBlur +
                ", blurIntensity=" + blurIntensity +
                ", centerPointFRadia=" + centerPointFRadia +
                ", radiusRadia=" + radiusRadia +
                '}';
    }
}
