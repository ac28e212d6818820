/*
 * Converts between a FilterInfo lookup filter and the template fields inherited from BaseFilter,
 * which readFilter and toJsonFilter read and write as JSON. getData turns those fields into a
 * FilterInfo once and caches it, and setData copies a FilterInfo's lookup settings back into them.
 * moveFile copies the lookup file into a new folder and points filterPath at its template-relative
 * location.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONObject;

public class TemplateFilter extends BaseFilter implements BaseInfo<FilterInfo> {
    private FilterInfo mFilterInfo;

    private boolean mSuccess;

    @Override
    public FilterInfo getData(String imageBasePath) {
        // The result is cached after the first call, so later calls return the same object even
        // with a different imageBasePath or changed fields.
        if (mFilterInfo == null) {
            VisualFilterConfig visualFilterConfig;
            // An empty filterPath still yields a filter, built from the numeric config constructor
            // instead of a file.
            if (TextUtils.isEmpty(filterPath)) {
                visualFilterConfig = new VisualFilterConfig(0);
            } else {
                String filterPath = PathUtils.getFilePath(imageBasePath, this.filterPath);
                visualFilterConfig = new VisualFilterConfig(filterPath);
            }
            visualFilterConfig.setDefaultValue(filterIntensity);
            mFilterInfo = new FilterInfo(visualFilterConfig);
            mFilterInfo.setNetworkId(filterCategoryId, filterResourceId);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo data) {
        // Data without a lookup config is rejected and leaves all fields unchanged.
        if (data != null && data.getLookupConfig() != null) {
            VisualFilterConfig visualFilterConfig = data.getLookupConfig();
            if (visualFilterConfig != null) {
                filterType = 11;
                filterPath = visualFilterConfig.getFilterFilePath();
                filterIntensity = visualFilterConfig.getDefaultValue();
                filterCategoryId = data.getSortId();
                filterResourceId = data.getMaterialId();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        readFilter(jsonObject);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        toJsonFilter(jsonObject);
        return jsonObject;
    }

    @Override
    public boolean moveFile(String rootPath, String newPath, String tempPath) {
        if (TextUtils.isEmpty(filterPath))
            return false;

        if (mSuccess)
            return true;

        // This is set before the copy so the onError callback can clear it; after one successful
        // copy, later calls return true without copying again.
        mSuccess = true;
        File old = new File(filterPath);
        String name = old.getName();
        File file = new File(newPath, name);
        FileUtils.syncCopyFile(old, file, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int progress, int mediaTotalTime) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        });
        if (!mSuccess)
            return false;

        // Only the file name is kept: with filterPath "/a/b/lut.png", newPath "/x" and tempPath
        // "t", the file is copied to "/x/lut.png" and filterPath becomes "t/lut.png".
        filterPath = tempPath + "/" + name;
        return true;
    }
}
