/*
 * Holds one look of a media object, and each constructor fills exactly one of three kinds: a
 * lookup filter config, a set of adjustments, or beauty settings. The getters of the other two
 * kinds return null. The sort and material ids are null until setNetworkId records which server
 * item the look came from.
 */
package com.lannovo.uisdk.bean;

import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;

/**
 * One of a media object's looks: a lookup filter (with the network sort and material it came
 * from), a set of adjustments or the beauty settings.
 */
public class FilterInfo {
    private VisualFilterConfig mLookupConfig;
    private IMediaParamImp mMediaParamImp;
    private BeautyInfo mBeauty;
    private String mSortId;
    private String mMaterialId;

    public FilterInfo(VisualFilterConfig config) {
        mLookupConfig = config;
    }

    public FilterInfo(IMediaParamImp param) {
        mMediaParamImp = param;
    }

    public FilterInfo(BeautyInfo beauty) {
        mBeauty = beauty;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public BeautyInfo getBeauty() {
        return mBeauty;
    }

    public String getSortId() {
        return mSortId;
    }

    public String getMaterialId() {
        return mMaterialId;
    }

    /**
     * Both ids are set together, so a look never carries one id from one item and another from
     * another.
     */
    public void setNetworkId(String sortId, String materialId) {
        mSortId = sortId;
        mMaterialId = materialId;
    }
}
