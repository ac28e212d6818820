/*
 * Holds one filter's settings (type, intensity, local path and two network ids) and copies them to
 * and from a JSONObject under fixed keys. toJsonFilter writes into an object the caller supplies,
 * so these keys sit beside whatever else the caller has put there, and readFilter reads the same
 * keys back.
 */
package com.lannovo.uisdk.bean.template.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜
 */

class BaseFilter {
    static final String KEY_FILTER_TYPE = "filterType";
    static final String KEY_FILTER_INTENSITY = "filterIntensity";
    static final String KEY_FILTER_PATH = "filterPath";
    static final String KEY_CATEGORY_ID = "filterNetworkCategoryId";
    static final String KEY_RESOURCE_ID = "filterNetworkResourceId";
    /**
     * 滤镜类型
     */
    public int filterType;
    /**
     * 滤镜强度
     */
    public float filterIntensity;
    /**
     * 滤镜本地路径
     */
    public String filterPath;
    /**
     * 网路下载时分类ID
     */
    public String filterCategoryId;
    /**
     * 网路下载时资源ID
     */
    public String filterResourceId;
    /**
     * 查找滤镜
     */
    public static final int LOOKUP = 11;

    public void toJsonFilter(final JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_FILTER_TYPE, filterType);
            // A NaN intensity is written as 0 because JSONObject rejects NaN; the put would throw,
            // and every key after it would be skipped.
            jsonObject.put(KEY_FILTER_INTENSITY, Float.isNaN(filterIntensity) ? 0 : filterIntensity);
            jsonObject.put(KEY_FILTER_PATH, filterPath);
            jsonObject.put(KEY_CATEGORY_ID, filterCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, filterResourceId);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public void readFilter(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Missing keys read as 0, an empty string or, for intensity, NaN; that NaN becomes 0 on
        // the next toJsonFilter.
        filterType = jsonObject.optInt(KEY_FILTER_TYPE);
        filterPath = jsonObject.optString(KEY_FILTER_PATH);
        filterIntensity = (float) jsonObject.optDouble(KEY_FILTER_INTENSITY);
        filterCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        filterResourceId = jsonObject.optString(KEY_RESOURCE_ID);
    }
}
