/*
 * Wraps a BaseToning that holds the colour-adjustment values and moves them between JSON, the
 * editor's FilterInfo and a cached FilterInfo built from an IMediaParamImp.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.template.BaseInfo;

import org.json.JSONObject;

public class TemplateToning implements BaseInfo<FilterInfo> {

    private BaseToning mBaseToning;
    private FilterInfo mFilterInfo;

    public TemplateToning() {
        mBaseToning = new BaseToning();
    }

    @Override
    public FilterInfo getData(String configFile) {
        // Built once; later setData or readJson calls change mBaseToning but not a FilterInfo that
        // was already returned. configFile is not used.
        if (mFilterInfo == null) {
            IMediaParamImp param = new IMediaParamImp();
            mBaseToning.toParam(param);
            mFilterInfo = new FilterInfo(param);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo filterInfo) {
        // Fails when either the FilterInfo or its media parameters are null.
        if (filterInfo != null && filterInfo.getMediaParamImp() != null) {
            mBaseToning.readConfigValue(filterInfo.getMediaParamImp());
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;

        mBaseToning.readJsonToning(object);

        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        mBaseToning.toJsonToing(object);
        return object;
    }

    @Override
    public boolean moveFile(String old, String fromPath, String filePath) {

        return true;
    }
}
